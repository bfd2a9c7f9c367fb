/*
 * Reads values already active in FirebaseRemoteConfig and acts on them only when
 * force_update_required is true. It saves the ad flags and API key to shared preferences, then
 * asks the listener for an update or, failing that, for a notification dialog. Builder collects a
 * context and listener, and its check builds a checker and runs check at once. No fetch happens
 * here, so the outcome depends on whatever values Remote Config already holds.
 */
package com.bratatia.miband8_watchface.ultils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.bratatia.miband8_watchface.model.DialogNotification;

public class ForceUpdateChecker {

    /**
     * Remote Config parameter names read by check.
     */
    public static final String KEY_UPDATE_REQUIRED = "force_update_required";
    public static final String KEY_CURRENT_VERSION = "force_update_current_version";
    public static final String KEY_UPDATE_URL = "force_update_store_url";

    public static final String KEY_API = "key_api";
    public static final String KEY_IS_SHOW_ADS_BANNER = "is_show_ads_banner";
    public static final String KEY_IS_SHOW_ADS_INTERSTITIAL = "is_show_ads_interstitial";
    public static final String KEY_IS_SHOW_DIALOG_NOTIFICATION_USERS = "is_show_dialog_notification_users";
    public static final String KEY_JSON_DIALOG_NOTIFICATION_USERS = "json_dialog_notification_user";

    private static final String TAG = ForceUpdateChecker.class.getSimpleName();

    private Context context;
    private OnUpdateNeededListener onUpdateNeededListener;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public ForceUpdateChecker(Context context, OnUpdateNeededListener onUpdateNeededListener) {
        this.context = context;
        this.onUpdateNeededListener = onUpdateNeededListener;
    }

    public void check() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        if (remoteConfig.getBoolean(KEY_UPDATE_REQUIRED)) {
            String currentVersion = remoteConfig.getString(KEY_CURRENT_VERSION);
            String appVersion = getAppVersion(context);
            String updateUrl = remoteConfig.getString(KEY_UPDATE_URL);

            String key_api = remoteConfig.getString(KEY_API);
            boolean isShowAdsBanner = remoteConfig.getBoolean(KEY_IS_SHOW_ADS_BANNER);
            boolean isShowAdsInterstitial = remoteConfig.getBoolean(KEY_IS_SHOW_ADS_INTERSTITIAL);
            boolean isShowDialogNotificationUser = remoteConfig.getBoolean(KEY_IS_SHOW_DIALOG_NOTIFICATION_USERS);
            String jsonDialogNotificationUser = remoteConfig.getString(KEY_JSON_DIALOG_NOTIFICATION_USERS);

            // These preferences are written on every check where force_update_required is true,
            // before either listener call; apply saves them in the background.
            SharedPreferences sharedPreferences = context.getSharedPreferences("BAOMOI_PREFERENCE_NAME", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("PREFERENCE_IS_SHOW_ADS_BANNER", isShowAdsBanner);
            editor.putBoolean("PREFERENCE_IS_SHOW_ADS_INTERSTITIAL", isShowAdsInterstitial);
            editor.putString("PREFERENCE_KEY_API", key_api);
            editor.apply();

            // Versions are compared as whole strings, not ordered: remote "1.2.3" against app
            // "1.2.4" still asks for an update. Returning here means no dialog notification is
            // offered in the same check.
            if (!TextUtils.equals(currentVersion, appVersion) && onUpdateNeededListener != null) {
                onUpdateNeededListener.onUpdateNeeded(updateUrl);
                return;
            }

            if (isShowDialogNotificationUser && onUpdateNeededListener != null && !TextUtils.isEmpty(jsonDialogNotificationUser)) {
                // Malformed JSON makes Gson throw, and nothing here catches it.
                DialogNotification dialogNotification = new Gson().fromJson(jsonDialogNotificationUser, DialogNotification.class);
                if (dialogNotification != null) {
                    // The stored id defaults to 0 and is not written in this class. With a stored
                    // 3, a notification with id 4 is offered and one with id 3 is not.
                    int id = sharedPreferences.getInt("PREFERENCE_IS_SHOW_DIALOG_NOTIFICATION", 0);
                    if (id < dialogNotification.getId()) {
                        onUpdateNeededListener.onShowDialogNotification(dialogNotification);
                    }
                }
            }
        }


    }

    /**
     * Strips every letter and hyphen from versionName: "2.0.1-rc1" becomes "2.0.11". A package
     * lookup failure is logged and gives an empty string.
     */
    private String getAppVersion(Context context) {
        String result = "";

        try {
            result = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
                    .versionName;
            result = result.replaceAll("[a-zA-Z]|-", "");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }

        return result;
    }

    public static class Builder {
        private Context context;
        private OnUpdateNeededListener onUpdateNeededListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder onUpdateNeeded(OnUpdateNeededListener onUpdateNeededListener) {
            this.onUpdateNeededListener = onUpdateNeededListener;
            return this;
        }

        public ForceUpdateChecker build() {
            return new ForceUpdateChecker(context, onUpdateNeededListener);
        }

        /**
         * Builds and runs the check at once, returning the checker so check can be run again
         * later.
         */
        public ForceUpdateChecker check() {
            ForceUpdateChecker forceUpdateChecker = build();
            forceUpdateChecker.check();

            return forceUpdateChecker;
        }
    }

    /**
     * Callbacks run synchronously on the thread that called check.
     */
    public interface OnUpdateNeededListener {
        void onUpdateNeeded(String updateUrl);

        void onShowDialogNotification(DialogNotification dialogNotification);
    }

}
