/*
 * Reports whether a network is available by passing the check straight to
 * CommonUtils.isNetworkAvailable.
 */
package com.bratatia.miband8_watchface.ultils;

import android.content.Context;

public class Connectivity {
    public static boolean isConnected(Context context) {
        return CommonUtils.isNetworkAvailable(context);
    }
}
