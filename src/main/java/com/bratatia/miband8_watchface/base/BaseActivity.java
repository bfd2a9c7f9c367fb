/*
 * Base screen that inflates a subclass layout, binds shared toolbar views by fixed ids, and may
 * start loading an interstitial ad before handing over to the subclass. Two flags in a private
 * preferences file decide whether the ad is loaded and whether the no-ads icon is shown. Fragments
 * reach the toolbar and loading helpers through BaseFragment.
 */
package com.bratatia.miband8_watchface.base;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.bratatia.miband8_watchface.R;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * onCreate calls these in a fixed order: it uses the layout id for setContentView, then calls
     * addControl, then addEvent.
     */
    protected abstract int getLayoutId();
    protected abstract void addControl();
    protected abstract void addEvent();
    ImageView imgBack;
    ProgressBar pbProject;
    protected ImageView imgHistory;
    protected ImageView imgFilter;
    protected InterstitialAd mInterstitialAd;
    ImageView imgNoAds;
    SharedPreferences sharedPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must precede the findViewById calls below. A layout lacking one of these ids leaves
        // that field null, which the helper methods check before use.
        setContentView(getLayoutId());
        sharedPreferences = getSharedPreferences("BAOMOI_PREFERENCE_NAME", MODE_PRIVATE);
        imgBack = findViewById(R.id.imgBack);
        pbProject = findViewById(R.id.pbProject);
        imgHistory = findViewById(R.id.imgHistory);
        imgFilter = findViewById(R.id.imgFilter);
        imgNoAds = findViewById(R.id.imgNoAds);
        
        // The flag defaults to false, so the ad is loaded only after true has been stored under
        // this key.
        boolean isShowAdsInterstitial = sharedPreferences.getBoolean("PREFERENCE_IS_SHOW_ADS_INTERSTITIAL", false);
        if (isShowAdsInterstitial){
            initFullAds();
        }
        addControl();
        addEvent();
        imgBack.setOnClickListener(view -> {
           onBackPressed();
        });
    }

    /**
     * Loading is asynchronous. mInterstitialAd stays null until onAdLoaded runs and is reset to
     * null on failure, so callers of getmInterstitialAd must handle null.
     */
    public void initFullAds (){
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getString(R.string.str_ads_interstitial_google_ad_unit_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        mInterstitialAd = interstitialAd;
                    }
                });
    }
    /**
     * With true, the back button shows and the no-ads icon is removed from layout. With false, the
     * back button turns invisible but keeps its space, and the no-ads icon shows. When the
     * purchase flag is stored, the no-ads icon is left as it is.
     */
    public void hideFilter(boolean isVisible){
        if (imgBack == null) return;
        imgBack.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        boolean isBuy = sharedPreferences.getBoolean("PREFERENCE_IS_BUY", false);

            if (!isBuy){
                imgNoAds.setVisibility(isVisible ? View.GONE : View.VISIBLE);
            }
        }


    public void hideMenu (boolean isVisible){
        if (imgBack == null) return;
        imgBack.setVisibility(isVisible ? View.VISIBLE :View.INVISIBLE);
        boolean isBuy = sharedPreferences.getBoolean("PREFERENCE_IS_BUY", false);

            if (!isBuy){
                imgNoAds.setVisibility(isVisible ? View.GONE : View.VISIBLE);
            }

    }
    /**
     * Swaps the history icon for the progress bar: true hides history and shows the spinner, and
     * false does the reverse.
     */
    public void updateStatusLoading (boolean isLoading){
        if (imgHistory != null )
            imgHistory.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
        if (pbProject != null)
            pbProject.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
    }
    public void hideHistoryIcon (){
        if (imgHistory != null)
            imgHistory.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0 is handled. A denied or cancelled request shows a short toast, and a
        // grant does nothing here.
        if (requestCode == 0) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length == 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.mes_request_permission), Toast.LENGTH_SHORT).show();
            }
        }
    }



    public InterstitialAd getmInterstitialAd() {
        return mInterstitialAd;
    }
}
