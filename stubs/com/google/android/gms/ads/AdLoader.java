/* Stand-in for Google Mobile Ads (not served by any registry here): it loads no ad. */
package com.google.android.gms.ads;

public class AdLoader {
    /** Nothing is ever loading, since no ad is loaded. */
    public boolean isLoading() {
        return false;
    }
}
