/*
 * When an ad fails to load, places the native ads already collected into the fragment's product
 * list, but only once the loader has finished its batch.
 */
package com.bratatia.miband8_watchface.fragment.detailcategory;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

class AdFailedListener extends AdListener {
    final DetailCategoryFragment fragment;

    AdFailedListener(DetailCategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        if (!fragment.adLoader.isLoading()) {
            fragment.insertAdsInMenuItems();
        }
    }
}
