package com.bratatia.miband8_watchface.fragment.home;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * Forwards load failures to the fragment so ads that did load still get placed once the loader
 * stops.
 */
class NativeAdListener extends AdListener {

    final HomeProductFragment fragment;

    NativeAdListener(HomeProductFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // A native ad failed to load, check if the ad loader has finished loading
        // and if so, insert the ads into the list.
        if (!fragment.adLoader.isLoading()) {
            fragment.insertAdsInMenuItems();
        }
    }
}
