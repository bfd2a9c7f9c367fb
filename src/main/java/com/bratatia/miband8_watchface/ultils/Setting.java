/*
 * Groups fixed on/off flags and a base host address as public static constants.
 */
package com.bratatia.miband8_watchface.ultils;

public class Setting {
    public static final boolean isDebug = false;
    public static final boolean isAdAdapter = false;
    public static final boolean isAd = true;
    public static final String HOST = "https://faces.example/";
}
