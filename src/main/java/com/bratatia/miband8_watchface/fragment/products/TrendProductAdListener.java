/*
 * Passes a native ad load failure to its fragment, which then inserts the ads already loaded, but
 * only once the shared loader has no request still pending.
 */
package com.bratatia.miband8_watchface.fragment.products;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

class TrendProductAdListener extends AdListener {
    private final TrendProductFragment fragment;

    TrendProductAdListener(TrendProductFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        if (!fragment.adLoader.isLoading()) {
            fragment.insertAdsInMenuItems();
        }
    }
}
