/* Stand-in for Google Mobile Ads (not served by any registry here): it loads no ad. */
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
    public abstract String getHeadline();
}
