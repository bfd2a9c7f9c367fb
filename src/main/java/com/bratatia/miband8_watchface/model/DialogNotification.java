/*
 * A plain holder for a notice: an id, plus _en and _vn forms of its title and message.
 * MainActivity passes it to CommonUtils.showDiaLogNotification.
 */
package com.bratatia.miband8_watchface.model;

/**
 * The notice that remote config carries as JSON.
 */
public class DialogNotification {
    public int id;
    public String title_en;
    public String title_vn;
    public String message_en;
    public String message_vn;

    public int getId() {
        return id;
    }

    public String getTitle_en() {
        return title_en;
    }

    public String getTitle_vn() {
        return title_vn;
    }

    public String getMessage_en() {
        return message_en;
    }

    public String getMessage_vn() {
        return message_vn;
    }
}
