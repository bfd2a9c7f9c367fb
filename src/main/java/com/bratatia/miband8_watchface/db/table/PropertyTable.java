/*
 * One tag property, as an id and a name, kept in JSON lists through Converters.
 */
package com.bratatia.miband8_watchface.db.table;

public class PropertyTable {
    public int id;
    public String name;

    public String getName() {
        return name;
    }
}
