/*
 * Static helpers for the watch-face app: string checks and formatting, permission and package
 * queries, intents for mail, sharing, the Play Store and the browser, and a set of custom dialogs
 * built from inflated layouts. The central flow is the product dialog, which checks storage
 * permission and the chosen companion app, records the item in the local database, may show an
 * interstitial ad gated by counters in SharedPreferences, then hands the download to DownloadUtils
 * and turns its button into an open action once the download succeeds. Every dialog sets its width
 * to a fraction of the screen width, and three of them reuse one static Dialog per owner activity.
 * A small PagerAdapter at the end pages through image URLs with Glide.
 */
package com.bratatia.miband8_watchface.ultils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.bratatia.miband8_watchface.MyApplication;
import com.bratatia.miband8_watchface.R;
import com.bratatia.miband8_watchface.activity.GuideActivity;
import com.bratatia.miband8_watchface.base.BaseActivity;
import com.bratatia.miband8_watchface.db.Mi7Db;
import com.bratatia.miband8_watchface.db.dao.DownloadDao;
import com.bratatia.miband8_watchface.db.table.LangTable;
import com.bratatia.miband8_watchface.interfaces.IResultListener;
import com.bratatia.miband8_watchface.model.DialogNotification;
import com.bratatia.miband8_watchface.model.Product;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every method and the nested adapter are static, so callers never create an instance; the only
 * shared state is the dialog field below.
 */
public class CommonUtils {

    /**
     * Shared by showDiaLogInternet, showDialogWarningAndroid11 and showDialogThankYouBuyApp; it
     * keeps a reference to the activity that last owned it until a call with a different activity
     * replaces it.
     */
    private static Dialog dialog;

    /**
     * Returns a uniformly drawn integer from aStart to aEnd, both inclusive. For aStart 1 and aEnd
     * 6 the range is 6, nextDouble() in [0,1) scaled by 6 truncates to 0..5, and adding 1 gives
     * 1..6.
     */
    public static int getRandomInteger(int aStart, int aEnd) {
        long range;
        long fraction;
        try {
            // The subtraction runs in long so that wide int bounds such as Integer.MIN_VALUE to
            // Integer.MAX_VALUE do not overflow the count of values.
            range = (long) aEnd - (long) aStart + 1;
            // A new Random is created on each call, and the cast to long truncates toward zero.
            // When aEnd equals aStart - 1 the range is 0, the fraction is 0 and the result is
            // aStart.
            fraction = (long) (range * new Random().nextDouble());
        } catch (Exception e) {
            showLogDebug("getRandomInteger " + e.getMessage());
            return 0;
        }
        return (int) (fraction + aStart);
    }

    /**
     * Wraps text in a SpannableStringBuilder. For each phrase in listTextClor it colours every
     * occurrence with the colour resource, also bolding it when isBold is set; then it bolds every
     * occurrence of each phrase in listTextBold. Null, empty or blank text yields an empty
     * builder, and null or empty lists and blank phrases are skipped.
     */
    public static SpannableStringBuilder makeSectionOfTextBoldAndChangeColor(final String text,
                                                                             final int color, boolean isBold,
                                                                             String[] listTextClor, String[] listTextBold) {
        if (!CommonUtils.isStringDataValid(text)) {
            return new SpannableStringBuilder("");
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        if (listTextClor != null && listTextClor.length > 0) {
            for (String str : listTextClor) {
                if (isStringDataValid(str) && str.length() > 0) {
                    // Colour matching compares lowercased copies, so "HELLO" matches both words of
                    // "Hello hello": first at 0 to 5, then the next search from index 1 finds 6 to
                    // 11, and the third search returns -1 and ends the loop.
                    int startIndex = text.toLowerCase().indexOf(str.toLowerCase());
                    int endIndex = startIndex + str.length();
                    while (startIndex >= 0) {
                        if (endIndex >= 0) {
                            if (isBold) {
                                builder.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex,
                                        0);
                            }
                            // color is resolved as a resource id through the application context,
                            // so callers must pass an R.color id rather than a raw ARGB value.
                            builder.setSpan(new ForegroundColorSpan(
                                            ContextCompat.getColor(MyApplication.getInstance(), color)),
                                    startIndex, endIndex, 0);
                        }
                        // Restarting the search at startIndex + 1 rather than at endIndex lets
                        // overlapping matches count: "aa" in "aaa" is spanned at 0 to 2 and again
                        // at 1 to 3.
                        startIndex = text.toLowerCase().indexOf(str.toLowerCase(), startIndex + 1);
                        endIndex = startIndex + str.length();
                    }
                }
            }
        }

        if (listTextBold != null && listTextBold.length > 0) {
            for (String str : listTextBold) {
                if (isStringDataValid(str) && str.length() > 0) {
                    // Unlike the colour pass, bold matching is case-sensitive, so "hello" does not
                    // bold "Hello".
                    int startIndex = text.indexOf(str);
                    int endIndex = startIndex + str.length();
                    while (startIndex >= 0) {
                        if (endIndex >= 0) {
                            // Spans from both passes stack on the same builder, so a phrase named
                            // in both lists ends up coloured and bold.
                            builder.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, 0);
                        }
                        startIndex = text.indexOf(str, startIndex + 1);
                        endIndex = startIndex + str.length();
                    }

                }
            }

        }
        return builder;
    }

    /**
     * Returns true as soon as any listed permission is not granted, and false when all are
     * granted. It also returns false below API 23, with a null context, with no permissions
     * passed, or when the check throws.
     */
    public static boolean hasNotPermissions(Context context, final String... permissions) {
        boolean result = false;
        try {
            // Runtime permissions exist only from API 23, so older versions are treated as having
            // every permission.
            if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (String permission : permissions) {
                    // Each iteration overwrites result, but the early return means the loop only
                    // ever finishes with result false.
                    result = ActivityCompat.checkSelfPermission(context, permission)
                            != PackageManager.PERMISSION_GRANTED;
                    if (result) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            showLogDebug("hasPermissions " + e.getMessage());
        }
        return result;
    }

    /**
     * Removes diacritics by splitting each accented letter into its base letter plus combining
     * marks (NFD) and deleting the marks, so "é" becomes "e". Đ and đ have no decomposition and
     * are swapped by hand, giving "Da Nang" for "Đà Nẵng". A null input makes normalize throw and
     * the method returns "".
     */
    public static String stripAccents(String s) {
        try {
            s = Normalizer.normalize(s, Normalizer.Form.NFD);
            s = s.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
            s = s.replaceAll("Đ", "D");
            return s.replace("đ", "d");
        } catch (Exception e) {
            showLogDebug(" stripAccents" + e.getMessage());
            return "";
        }
    }

    /**
     * Keeps only the digits of value and parses them: "Số 12-3" becomes "123" and returns 123. It
     * returns 0 for null or blank input, for text with no digits because parseLong of "" throws,
     * and for digit runs beyond the long range.
     */
    public static long getNumberSolarForString(String value) {
        long numberSolar = 0;
        try {
            if (isStringDataValid(value)) {
                value = stripAccents(value);
                value = value.replaceAll("\\D+", "");
                return Long.parseLong(value);
            }
        } catch (Exception e) {
            showLogDebug("getNumberSolarForString " + e.getMessage());
        }
        return numberSolar;
    }

    /**
     * Opens a chooser limited to mail apps by using ACTION_SENDTO with a mailto URI, filling
     * subject and body; null arguments become empty strings. A non-zero requestCode starts it for
     * a result delivered to the activity's onActivityResult, 0 starts it plainly, and any failure,
     * including no mail app, goes only to showLogDebug.
     */
    public static void openEmailClient(Activity activity, String titleChooser, int requestCode,
                                       String email, String subject, String bodyMail) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", CommonUtils.getStringData(email), null));
            intent.putExtra(Intent.EXTRA_SUBJECT, CommonUtils.getStringData(subject));
            intent.putExtra(Intent.EXTRA_TEXT, CommonUtils.getStringData(bodyMail));
            final Intent chooserIntent;
            // A null or blank chooser title falls back to the fixed English text.
            if (!CommonUtils.isStringDataValid(titleChooser)) {
                titleChooser = "Choose an Email client";
            }
            chooserIntent = Intent.createChooser(intent, titleChooser);
            if (requestCode != 0) {
                activity.startActivityForResult(chooserIntent, requestCode);
            } else {
                activity.startActivity(chooserIntent);
            }
        } catch (Exception e) {
            showLogDebug("openEmailClient " + e.getMessage());
        }
    }

    /**
     * Builds a mail body footer: blank lines, a separator, the caller's title, then device model
     * and maker, Android release, and the app name followed by its version label. It returns ""
     * only if building the string throws.
     */
    public static String generateSignature(String title) {
        try {
            String content = " \n \n \n \n \n \n \n \n\n -------------------- \n" + title;
            content += " Android Device: " + Build.MODEL + " (" + Build.MANUFACTURER + ")\n";
            content += " Android Version: " + Build.VERSION.RELEASE + "\n";
            content += MyApplication.getInstance().getString(R.string.app_name) + getVersionApp();
            return content;
        } catch (Exception e) {
            showLogDebug("generateSignature " + e.getMessage());
        }
        return "";
    }

    /**
     * The body is empty, so every message passed here is discarded and the catch blocks that call
     * it continue with their fallback values without any log output.
     */
    public static void showLogDebug(String msg) {
    }

    /**
     * Returns a fixed version label rather than reading the package info.
     */
    private static String getVersionApp() {
        return "1.0(1)";
    }

    /**
     * Treats null, empty and whitespace-only strings as invalid, so "  " returns false. Most
     * helpers in this class use it as their null guard.
     */
    public static boolean isStringDataValid(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /**
     * Normalises a value for intent extras and URIs: invalid strings, including whitespace-only
     * ones, become "" while valid ones are returned unchanged, surrounding spaces included.
     */
    public static String getStringData(String value) {
        if (!isStringDataValid(value)) {
            return "";
        } else {
            return value;
        }
    }

    /**
     * Hides the keyboard for whichever view has focus in the activity; with no focused view
     * nothing happens. The input method service comes from the application context, while the
     * window token comes from the focused view.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity != null) {
            if (activity.getCurrentFocus() != null) {
                View view = activity.getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) MyApplication.getInstance()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }

    }

    /**
     * Requests the keyboard for the focused view with SHOW_IMPLICIT. Without a focused view the
     * call does nothing, so focus must be set before calling.
     */
    public static void showSoftKeyboard(Activity activity) {
        if (activity != null) {
            if (activity.getCurrentFocus() != null) {
                View view = activity.getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) MyApplication.getInstance()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }
    }

    /**
     * Sends title and message as plain text through a "Share with:" chooser. Nothing happens for a
     * null activity or a blank message, while a null or blank title is still passed as the
     * subject.
     */
    public static void openShareIntent(final Activity context, String title, String message) {
        if (context != null && isStringDataValid(message)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.setType("text/plain");
            List<ResolveInfo> resInfos = MyApplication.getInstance().getPackageManager()
                    .queryIntentActivities(intent, 0);
            List<String> pkgNames = new ArrayList<>();
            for (ResolveInfo resInfo : resInfos) {
                pkgNames.add(resInfo.activityInfo.packageName);
            }
            context.startActivity(Intent.createChooser(intent, "Share with:"));
        }
    }

    /**
     * Shows a long toast with the application context; posting to the main looper lets callers on
     * any thread use it. Blank messages are ignored.
     */
    public static void showToast(String mes) {
        if (isStringDataValid(mes)) {
            new Handler(Looper.getMainLooper())
                    .post(() -> Toast.makeText(MyApplication.getInstance(), mes, Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Opens the store page of this app by passing its own package name to the overload below.
     */
    public static void openStoreGoogleViewPackage(Activity activity) {
        if (activity != null) {
            String appPackageName = MyApplication.getInstance().getPackageName();
            openStoreGoogleViewPackage(activity, appPackageName);
        }
    }

    /**
     * Tries the store app through the market scheme first and switches to the web page for the
     * same package when no activity can handle it.
     */
    public static void openStoreGoogleViewPackage(Activity activity, String packName) {
        if (activity != null) {
            Uri uri = Uri.parse("market://details?id=" + packName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                // Only ActivityNotFoundException is caught, so the web fallback applies only when
                // nothing handles the market URI.
                activity.startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                // show google play
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + packName)));
            }
        }
    }

    /**
     * Reports whether a package is installed by asking the application's PackageManager for its
     * info; NameNotFoundException means it is absent.
     */
    public static boolean isPackageInstalled(String packageName) {
        PackageManager pm = MyApplication.getInstance().getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Opens a developer's page in the store app, falling back to the web page when no activity
     * handles the market scheme; storeId is inserted into the URI as given.
     */
    public static void openDevIdGoogleStore(Activity activity, String storeId) {
        if (activity != null) {
            Uri uri = Uri.parse("market://dev?id=" + storeId);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                activity.startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/dev?id=" + storeId)));
            }
        }
    }

    /**
     * Shows the download dialog for one watch face: thumbnail, title and language tags, a choice
     * between two install ways, and buttons to download, cancel, get the link or open the guide.
     * The same Yes button first downloads and, after success, opens the companion app for the
     * chosen way. Nothing is shown when activity or item is null.
     */
    public static void showDialogOpenBrowse(Activity activity, Product item,
                                            InterstitialAd mInterstitialAd,
                                            SharedPreferences sharedPreferences,
                                            DocumentFile mUriFileConfig) {

        if (activity != null && item != null) {
            // True from API 30 on; it only picks which error toast the launch fallback shows.
            boolean isAndroid11 = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
            View decorView = activity.getLayoutInflater().inflate(R.layout.dialog_browse, null);
            Button btnYes = decorView.findViewById(R.id.btnYes);
            Button btnNo = decorView.findViewById(R.id.btnNo);
            ImageView imgProduct = decorView.findViewById(R.id.imgProduct);
            TextView tvTitleDialog = decorView.findViewById(R.id.tvTitleDialog);
            TextView tvTitle = decorView.findViewById(R.id.tvTitle);
            TextView tvMessageDiaglog = decorView.findViewById(R.id.tvMessage);
            TextView tvGetLink = decorView.findViewById(R.id.tvGetLink);
            TextView tvOpenGuide = decorView.findViewById(R.id.tvOpenGuide);
            RadioButton rdNew = decorView.findViewById(R.id.rdNew);
            RadioButton rdOld = decorView.findViewById(R.id.rdOld);
            TextView tvWayNew = decorView.findViewById(R.id.tvWayNew);
            TagLayout rvLang = decorView.findViewById(R.id.rv_lang);
            ConstraintLayout clLang = decorView.findViewById(R.id.cl_lang);
            if (rdOld.isSelected()) {
                tvWayNew.setText(activity.getString(R.string.mes_new_way_1));
            }
            NumberProgressBar progressBar = decorView.findViewById(R.id.number_progress_bar);
            progressBar.setVisibility(View.GONE);
            tvTitleDialog.setVisibility(View.VISIBLE);
            // DATA caching keeps the fetched thumbnail bytes on disk, so reopening the dialog for
            // the same item can reuse them.
            Glide.with(activity).load(item.getLink_thumb())
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(imgProduct);
            tvTitle.setText(item.getTitle());

            // One tag view is added per language; with a null or empty list the language section
            // keeps the visibility set in its layout.
            if (item.getLanguages() != null && item.getLanguages().size() > 0) {
                clLang.setVisibility(View.VISIBLE);
                for (LangTable lang : item.getLanguages()) {
                    // Passing rvLang as parent with attachToRoot false gives each tag the parent's
                    // layout params, and addView then attaches it.
                    View view = LayoutInflater.from(rvLang.getContext()).inflate(R.layout.layout_item_tag, rvLang, false);
                    TextView textView = view.findViewById(R.id.tv_name);
                    textView.setText(lang.getName());
                    rvLang.addView(view);
                }
            }

            btnNo.setText(activity.getString(R.string.title_cancel));
            btnYes.setText(activity.getString(R.string.title_download));
            // This local Dialog shadows the static field, so the product dialog never touches the
            // shared one.
            final Dialog dialog = new Dialog(activity);
            dialog.setContentView(decorView);
            // The transparent window background lets the shape of the inflated layout show at the
            // dialog's edges instead of the default window frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            // The width is 70% of the screen on every device, e.g. 756 px on a 1080 px wide
            // screen; the height follows the content.
            int widthDialog = (int) (width * .7f);
            dialog.getWindow().setLayout(widthDialog, WindowManager.LayoutParams.WRAP_CONTENT);
            // Not cancelable, so back presses and outside taps do not close it; Cancel, Get link,
            // or the Yes button after a finished download close it.
            dialog.setCancelable(false);
            // Starts on the old way; held in an AtomicBoolean because the lambdas and anonymous
            // listeners below need a mutable value they can capture.
            AtomicBoolean isOldWay = new AtomicBoolean(true);
            // The two radio buttons clear each other by hand, so together they act as one
            // exclusive choice and keep isOldWay in step with it.
            rdOld.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    //old way
                    rdNew.setChecked(false);
                    tvWayNew.setText(activity.getString(R.string.mes_new_way_1));
                    isOldWay.set(true);
                }
            });
            rdNew.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    rdOld.setChecked(false);
                    tvWayNew.setText(activity.getString(R.string.mes_new_way_2));
                    isOldWay.set(false);
                }

            });
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // A one-element array for the same reason: the download callbacks set it and the Yes
            // handler reads it to choose between downloading and opening the companion app.
            boolean[] isFinishedDownload = {false};
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without storage permission the system request starts and the tap ends; the
                    // user has to tap again after granting.
                    if (!CommonUtils.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 0)) {
                        return;
                    }
                    // Each way needs its own companion package; when it is missing, the install
                    // dialog for that package opens and nothing is downloaded.
                    if (isOldWay.get()) {
                        // check that mifit is installed
                        if (!CommonUtils.isPackageInstalled("com.xiaomi.hm.health", activity.getPackageManager())) {
                            showDiaLogInstallMifit(activity, true);
                            return;
                        }
                    } else {
                        if (!CommonUtils.isPackageInstalled("com.mc.miband1", activity.getPackageManager())) {
                            showDiaLogInstallMifit(activity, false);
                            return;
                        }
                    }

                    // already downloaded: open the companion app
                    if (isFinishedDownload[0]) {
                        try {
                            // The new way opens a named screen of its companion package with the
                            // thumbnail and data URLs as extras; the old way only starts the other
                            // package's default launch activity.
                            if (!isOldWay.get()) {
                                // notiff
                                if (CommonUtils.isPackageInstalled("com.mc.miband1", activity.getPackageManager())) {
                                    Intent intent2 = new Intent(Intent.ACTION_MAIN);
                                    intent2.setClassName("com.mc.miband1",
                                            "com.mc.miband1.ui.watchfaces.AmazfitWatchfaceUploadActivity");
                                    intent2.putExtra("pic", item.getLink_thumb());
                                    intent2.putExtra("installFromURL", item.getLink_data());
                                    activity.startActivity(intent2);
                                } else {
                                    Toast.makeText(activity, activity.getString(R.string.err_notifi_not_found),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // zepp life
                                if (CommonUtils.isPackageInstalled("com.xiaomi.hm.health",
                                        activity.getPackageManager())) {
                                    activity.startActivity(activity.getPackageManager()
                                            .getLaunchIntentForPackage("com.xiaomi.hm.health"));
                                } else {
                                    Toast.makeText(activity, activity.getString(R.string.err_mifit_not_found),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            // The error text here depends on the API level, not on the chosen way.
                            if (isAndroid11) {
                                Toast.makeText(activity, activity.getString(R.string.err_notifi_not_found),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, activity.getString(R.string.err_mifit_not_found),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        // After a finished download the tap closes the dialog even when the launch
                        // failed.
                        dialog.dismiss();
                        return;
                    }
                    progressBar.setVisibility(View.VISIBLE);
                    // Disabled until the download ends, so a second tap starts no second one.
                    btnYes.setEnabled(false);
                    // The item is recorded locally before any ad or download, so the record exists
                    // even if the download later fails.
                    saveDbLocal(item, activity);
                    // The ad gate runs only when both preferences and an ad object are passed;
                    // otherwise the download starts at once.
                    if (sharedPreferences != null && mInterstitialAd != null) {
                        boolean isBuy = sharedPreferences.getBoolean("PREFERENCE_IS_BUY", false);
                        // A one-element array so the ad callbacks can update the count they share
                        // with this handler.
                        int[] indexDownload = {sharedPreferences.getInt("PREFERENCE_SIZE_DOWNLOAD", 0)};
                        boolean isOpenApp = sharedPreferences.getBoolean("PREFERENCE_IS_OPEN_APP", true);
                        boolean isShowAdsInterstitial = sharedPreferences.getBoolean("PREFERENCE_IS_SHOW_ADS_INTERSTITIAL", false);
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        // An ad is shown when ads are enabled, the app is not bought, and either
                        // the open-app flag is still set or the count has reached 2. Starting from
                        // count 0 with the flag cleared, the first two downloads raise the count
                        // to 1 and 2, and the third shows the ad.
                        if ((isOpenApp || indexDownload[0] >= 2) && isShowAdsInterstitial && !isBuy) {
                            // The flag is cleared before the ad shows, so the following downloads
                            // are gated by the count alone.
                            edit.putBoolean("PREFERENCE_IS_OPEN_APP", false);
                            edit.apply();
                            // The download starts only from these callbacks, after the ad closes
                            // or fails to show, so it never runs while the ad covers the screen.
                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // A watched ad resets the count to 0, so two more downloads
                                    // pass without an ad before the next one.
                                    indexDownload[0] = 0;
                                    edit.putInt("PREFERENCE_SIZE_DOWNLOAD", indexDownload[0]);
                                    edit.apply();
                                    ((BaseActivity) activity).initFullAds();
                                    runDownload();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError error) {
                                    // A failed ad still counts the download, and since the count
                                    // stays at 2 or more the next download tries to show an ad
                                    // again.
                                    indexDownload[0]++;
                                    edit.putInt("PREFERENCE_SIZE_DOWNLOAD", indexDownload[0]);
                                    edit.apply();
                                    ((BaseActivity) activity).initFullAds();
                                    runDownload();
                                }
                            });
                            mInterstitialAd.show(activity);
                        } else {
                            // No ad this time: the download counts toward the next ad and starts
                            // immediately.
                            indexDownload[0]++;
                            edit.putInt("PREFERENCE_SIZE_DOWNLOAD", indexDownload[0]);
                            edit.apply();
                            runDownload();
                        }
                    } else {
                        runDownload();
                    }
                }

                // Picks the download call for the chosen way; the old way also receives the folder
                // passed as mUriFileConfig, the new way does not. Both drive progressBar and
                // report back through an IResultListener.
                private void runDownload() {

                    if (isOldWay.get()) {
                        DownloadUtils.getInstance().downloadWithPathFolderDefault(item.getLink_data(),
                                item.getLink_thumb(), progressBar, mUriFileConfig,
                                new IResultListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri data) {
                                        progressBar.setVisibility(View.INVISIBLE);
                                        // Marks the download finished so the next Yes tap opens
                                        // the companion app instead of downloading again.
                                        isFinishedDownload[0] = true;
                                        btnYes.setEnabled(true);
                                        btnYes.setText(activity.getString(R.string.title_open_mifit));
                                        tvMessageDiaglog.setVisibility(View.GONE);
                                        // The way is locked after success because the next tap
                                        // opens the app that matches isOldWay.
                                        rdNew.setEnabled(false);
                                        rdOld.setEnabled(false);

                                    }

                                    @Override
                                    public void onFail(String mes) {
                                        // Re-enabled so the user can retry; an empty error message
                                        // falls back to the generic download error text.
                                        btnYes.setEnabled(true);
                                        if (!TextUtils.isEmpty(mes)) {
                                            tvMessageDiaglog.setText(mes);
                                        } else {
                                            tvMessageDiaglog.setText(activity.getString(R.string.message_error_download));
                                        }
                                        tvMessageDiaglog.setVisibility(View.VISIBLE);
                                    }
                                });
                    } else {
                        DownloadUtils.getInstance().downloadWithNotifiPathFolderDefault(item.getLink_data(),
                                item.getLink_thumb(), progressBar, new IResultListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri data) {
                                        progressBar.setVisibility(View.INVISIBLE);
                                        isFinishedDownload[0] = true;
                                        btnYes.setEnabled(true);
                                        // The new way relabels the button with the open-folder
                                        // text, while the next tap still runs the launch branch
                                        // for the new way above.
                                        btnYes.setText(activity.getString(R.string.title_open_folder_file_downloaded));
                                        tvMessageDiaglog.setVisibility(View.GONE);
                                        rdNew.setEnabled(false);
                                        rdOld.setEnabled(false);

                                    }

                                    @Override
                                    public void onFail(String mes) {
                                        // Same failure handling as the old way: the button comes
                                        // back for a retry and the message shows the error or the
                                        // generic text.
                                        btnYes.setEnabled(true);
                                        if (!TextUtils.isEmpty(mes)) {
                                            tvMessageDiaglog.setText(mes);
                                        } else {
                                            tvMessageDiaglog.setText(activity.getString(R.string.message_error_download));
                                        }
                                        tvMessageDiaglog.setVisibility(View.VISIBLE);
                                    }
                                });
                    }
                }
            });

            tvGetLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the page link by appending the item's title field directly to a fixed
                    // path, asks for confirmation in the browser dialog, and closes this dialog.
                    String link = "https://amazfitwatchfaces.com/mi-band-5/view/" + item.title;
                    showDialogOpenBrowse(activity, link);
                    dialog.dismiss();
                }
            });

            // The guide activity opens over the app while this dialog stays open.
            tvOpenGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null) {
                        Intent intent = new Intent(activity, GuideActivity.class);
                        activity.startActivity(intent);
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Inserts the item's download record on a new background thread so database work stays off the
     * UI thread; the caller does not wait for it, and nothing happens when the database or its DAO
     * is null.
     */
    private static void saveDbLocal(Product item, Activity activity) {
        Mi7Db db = Mi7Db.getDatabase(activity);
        if (db != null) {
            DownloadDao dao = db.downloadDao();
            if (dao != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        dao.insertItem(item.getDownTable());
                    }
                }).start();
            }
        }
    }

    /**
     * Same check as the one-argument overload, but through the PackageManager the caller passes.
     */
    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Reads the active network through ConnectivityManager; no active network gives false. The
     * context must be non-null.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns true when the permission is already granted. Otherwise it starts the system request
     * with permissionConstant as request code and returns false at once; the user's answer arrives
     * later in the activity's onRequestPermissionsResult, not in this return value.
     */
    public static boolean checkPermission(Activity context, String permission,
                                          int permissionConstant) {
        boolean result = true;
        boolean check = ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
        if (!check) {
            result = false;
            ActivityCompat.requestPermissions(context, new String[]{permission}, permissionConstant);
        }
        return result;
    }

    /**
     * A null context counts as a phone.
     */
    public static boolean isTablet(Context context) {
        if (context == null) {
            return false;
        }
        // Large or extra-large counts as a tablet.
        boolean xlarge =
                ((context.getResources().getConfiguration().screenLayout
                        & Configuration.SCREENLAYOUT_SIZE_MASK)
                        == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large =
                ((context.getResources().getConfiguration().screenLayout
                        & Configuration.SCREENLAYOUT_SIZE_MASK)
                        == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }


    /**
     * Rating prompt: Review opens this app's store page and closes the dialog; Later closes it
     * and, when isCloseActivity is set, finishes the activity too. It stays cancelable, so closing
     * it with back or an outside tap does not finish the activity.
     */
    public static void showDiaLogRating(Activity activity, boolean isCloseActivity) {
        if (activity != null) {
            View decorView = activity.getLayoutInflater().inflate(R.layout.dialog_internet, null);
            Button btnOk = decorView.findViewById(R.id.btnOk);
            Button btnCancel = decorView.findViewById(R.id.btnCancel);
            btnCancel.setVisibility(View.VISIBLE);

            TextView tvTitle = decorView.findViewById(R.id.tvtitle);
            ImageView imgIcon = decorView.findViewById(R.id.imgIcon);
            imgIcon.setImageResource(R.drawable.ic_dialog_rate);

            TextView tvMessage = decorView.findViewById(R.id.tvMessageDialog);
            btnOk.setBackgroundColor(ContextCompat.getColor(activity, R.color.cl_btn_dialog_rating));
            btnCancel.setBackgroundColor(ContextCompat.getColor(activity, R.color.cl_btn_dialog_rating));
            tvMessage.setText(activity.getString(R.string.mes_rate));
            tvTitle.setText(activity.getString(R.string.title_rate_app));
            btnOk.setText(activity.getString(R.string.title_review));
            btnCancel.setText(activity.getString(R.string.title_later));
            final Dialog dialog = new Dialog(activity);
            dialog.setContentView(decorView);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            float width = (displayMetrics.widthPixels);
            float widthDialog;
            // Tablets get half the screen width and phones 70%: 1600 px gives 800 px, 1080 px
            // gives 756 px.
            if (CommonUtils.isTablet(activity)) {
                widthDialog = width * .5f;
            } else {
                widthDialog = width * .7f;
            }

            dialog.getWindow().setLayout((int) widthDialog, WindowManager.LayoutParams.WRAP_CONTENT);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStoreGoogleViewPackage(activity);
                    dialog.dismiss();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (isCloseActivity) {
                        activity.finish();
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Update prompt with a single button that opens this app's store web page and closes the
     * dialog; it stays cancelable.
     */
    public static void showDiaLogUpdateVersion(Activity activity) {
        if (activity != null) {
            View decorView = activity.getLayoutInflater().inflate(R.layout.dialog_internet, null);
            Button btnOk = decorView.findViewById(R.id.btnOk);
            TextView tvTitle = decorView.findViewById(R.id.tvtitle);
            ImageView imgIcon = decorView.findViewById(R.id.imgIcon);
            imgIcon.setImageResource(R.drawable.ic_dialog_update_version);
            TextView tvMessage = decorView.findViewById(R.id.tvMessageDialog);
            tvTitle.setText(activity.getString(R.string.title_update_version));
            btnOk.setText(activity.getString(R.string.title_download));
            btnOk.setBackgroundColor(
                    ContextCompat.getColor(activity, R.color.cl_btn_dialog_update_version));
            tvMessage.setText(activity.getString(R.string.mes_update_version));
            final Dialog dialog = new Dialog(activity);
            dialog.setContentView(decorView);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            float width = (displayMetrics.widthPixels);
            float widthDialog;
            if (CommonUtils.isTablet(activity)) {
                widthDialog = width * .5f;
            } else {
                widthDialog = width * .7f;
            }

            dialog.getWindow().setLayout((int) widthDialog, WindowManager.LayoutParams.WRAP_CONTENT);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The web URL is used directly, with no market-scheme attempt as in
                    // openStoreGoogleViewPackage.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.bratatia.miband8_watchface"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Shows the item's title and message, in Vietnamese when the device language is "vi" and in
     * English otherwise; item must be non-null.
     */
    public static void showDiaLogNotification(Activity activity, DialogNotification item) {
        if (activity != null) {
            View decorView = activity.getLayoutInflater().inflate(R.layout.dialog_internet, null);
            Button btnOk = decorView.findViewById(R.id.btnOk);

            TextView tvTitle = decorView.findViewById(R.id.tvtitle);
            ImageView imgIcon = decorView.findViewById(R.id.imgIcon);
            imgIcon.setImageResource(R.drawable.ic_notification1);

            TextView tvMessage = decorView.findViewById(R.id.tvMessageDialog);

            btnOk.setText(activity.getString(R.string.title_ok));
            btnOk.setBackgroundColor(
                    ContextCompat.getColor(activity, R.color.cl_btn_dialog_rating));
            // Locale.getDefault() is read on each call, so a language change applies the next time
            // the dialog opens.
            boolean isVinalang = Locale.getDefault().getLanguage().equals("vi");
            if (isVinalang) {
                tvMessage.setText(item.getMessage_vn());
                tvTitle.setText(item.getTitle_vn());
            } else {
                tvMessage.setText(item.getMessage_en());
                tvTitle.setText(item.getTitle_en());
            }

            final Dialog dialog = new Dialog(activity);
            dialog.setContentView(decorView);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            float width = (displayMetrics.widthPixels);
            float widthDialog;
            if (CommonUtils.isTablet(activity)) {
                widthDialog = width * .5f;
            } else {
                widthDialog = width * .7f;
            }

            dialog.getWindow().setLayout((int) widthDialog, WindowManager.LayoutParams.WRAP_CONTENT);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only OK stores the item's id under the notification key; closing the dialog
                    // any other way leaves the stored id unchanged.
                    SharedPreferences sharedPreferences = activity.getSharedPreferences(
                            "BAOMOI_PREFERENCE_NAME", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putInt("PREFERENCE_IS_SHOW_DIALOG_NOTIFICATION", item.getId());
                    edit.apply();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * No-internet notice with a single OK; as it is not cancelable, OK is the only way out, and
     * with isSplashActivity it also finishes the activity.
     */
    public static void showDiaLogInternet(Activity activity, boolean isSplashActivity) {
        if (activity != null) {
            // This dialog is static and shared with the Android 11 warning and the thank-you
            // dialog. It is created again whenever another activity is passed, and each later
            // call on the same activity replaces its content view and click handler.
            if (dialog == null || dialog.getOwnerActivity() != activity) {
                dialog = new Dialog(activity);
                dialog.setOwnerActivity(activity);
            }
            // Each call inflates a fresh view and sets it as content, so texts and the listener
            // belong to this call even when the Dialog object is reused.
            View decorView = activity.getLayoutInflater().inflate(R.layout.dialog_internet, null);
            Button btnOk = decorView.findViewById(R.id.btnOk);

            TextView tvTitle = decorView.findViewById(R.id.tvtitle);
            TextView tvMessage = decorView.findViewById(R.id.tvMessageDialog);
            tvTitle.setText(activity.getString(R.string.title_notinternet));
            btnOk.setText(activity.getString(R.string.title_ok));
            tvMessage.setText(activity.getString(R.string.mes_not_internet));
            dialog.setContentView(decorView);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            float width = (displayMetrics.widthPixels);
            float widthDialog;
            if (CommonUtils.isTablet(activity)) {
                widthDialog = width * .5f;
            } else {
                widthDialog = width * .7f;
            }
            dialog.getWindow().setLayout((int) widthDialog, WindowManager.LayoutParams.WRAP_CONTENT);

            dialog.setCancelable(false);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (isSplashActivity) {
                        activity.finish();
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Warns that a companion app is missing: isLayoutMifit true targets the package used by the
     * old way, false the one used by the new way. Download opens that package's store page, Later
     * just closes.
     */
    public static void showDiaLogInstallMifit(Activity activity, boolean isLayoutMifit) {

        if (activity != null) {
            View decorView = activity.getLayoutInflater().inflate(R.layout.dialog_internet, null);
            Button btnOk = decorView.findViewById(R.id.btnOk);
            Button btnCancel = decorView.findViewById(R.id.btnCancel);

            TextView tvTitle = decorView.findViewById(R.id.tvtitle);
            ImageView imgIcon = decorView.findViewById(R.id.imgIcon);
            imgIcon.setImageResource(R.drawable.ic_dialog_bug);

            TextView tvMessage = decorView.findViewById(R.id.tvMessageDialog);
            btnOk.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_btn_warning));
            btnCancel.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_btn_warning));
            btnCancel.setVisibility(View.VISIBLE);
            String packName;
            if (!isLayoutMifit) {
                tvMessage.setText(activity.getString(R.string.mes_warning_notiffi));
                packName = "com.mc.miband1";
            } else {
                tvMessage.setText(activity.getString(R.string.mes_warning_mifit));
                packName = "com.xiaomi.hm.health";
            }
            tvTitle.setText(activity.getString(R.string.title_warning));
            btnOk.setText(activity.getString(R.string.title_download));
            btnCancel.setText(activity.getString(R.string.title_later));
            final Dialog dialog = new Dialog(activity);
            dialog.setContentView(decorView);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            float width = (displayMetrics.widthPixels);
            float widthDialog;
            if (CommonUtils.isTablet(activity)) {
                widthDialog = width * .5f;
            } else {
                widthDialog = width * .7f;
            }

            dialog.getWindow().setLayout((int) widthDialog, WindowManager.LayoutParams.WRAP_CONTENT);

            dialog.setCancelable(false);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStoreGoogleViewPackage(activity, packName);
                    dialog.dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Returns false for a null context and otherwise the result of Connectivity.isConnected.
     */
    public static boolean checkConnectInternet(Context context) {
        if (context != null)
            return Connectivity.isConnected(context);
        return false;
    }

    /**
     * Converts dp to pixels with the screen density and rounds to the nearest pixel: 16 dp at
     * density 2.75 gives 44 px, and 15 dp gives 41.25, which rounds to 41.
     */
    public static int dpToPx(Context context, int dp) {
        float px = dp * context.getResources().getDisplayMetrics().density;
        return Math.round(px);
    }

    /**
     * Asks before leaving the app for a link; OK opens it through ACTION_VIEW in a new task. A
     * null or empty link just closes the dialog, and a failure such as no handler is logged before
     * it closes.
     */
    public static void showDialogOpenBrowse(Activity activity, final String link) {
        if (activity != null) {
            View decorView = activity.getLayoutInflater().inflate(R.layout.dialog_browse_author, null);
            Button btnYes = decorView.findViewById(R.id.btnYes);
            Button btnNo = decorView.findViewById(R.id.btnNo);
            TextView tvTitleDialog = decorView.findViewById(R.id.tvTitleDialog);
            tvTitleDialog.setVisibility(View.VISIBLE);
            tvTitleDialog.setText(activity.getString(R.string.title_open_browse));
            TextView tvMessage = decorView.findViewById(R.id.tvMessageDiaglog);

            btnNo.setText(activity.getString(R.string.title_cancel));
            btnYes.setText(activity.getString(R.string.title_ok));
            tvMessage.setText(activity.getString(R.string.mes_open_browse));

            final Dialog dialog = new Dialog(activity);
            dialog.setContentView(decorView);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            // Always 70% of the screen width, with no tablet case.
            int widthDialog = (int) (width * .7f);
            dialog.getWindow().setLayout(widthDialog, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(false);
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (link != null && !TextUtils.isEmpty(link)) {
                            Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(mIntent);
                        }
                    } catch (Exception e) {
                        Log.e("LOAD BROWSER", e.toString());
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Android-version notice on the shared dialog; it is not cancelable, so only its button closes
     * it.
     */
    public static void showDialogWarningAndroid11(Activity activity) {
        if (activity != null) {
            if (dialog == null || dialog.getOwnerActivity() != activity) {
                dialog = new Dialog(activity);
                dialog.setOwnerActivity(activity);
            }
            View decorView = activity.getLayoutInflater().inflate(R.layout.dialog_internet, null);
            Button btnOk = decorView.findViewById(R.id.btnOk);
            TextView tvTitle = decorView.findViewById(R.id.tvtitle);
            TextView tvMessage = decorView.findViewById(R.id.tvMessageDialog);

            tvTitle.setText(activity.getString(R.string.title_android));
            btnOk.setText(activity.getString(R.string.title_understand));
            tvMessage.setText(activity.getString(R.string.mes_android_q));
            dialog.setContentView(decorView);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            float width = (displayMetrics.widthPixels);
            float widthDialog;
            if (CommonUtils.isTablet(activity)) {
                widthDialog = width * .5f;
            } else {
                widthDialog = width * .7f;
            }
            dialog.getWindow().setLayout((int) widthDialog, WindowManager.LayoutParams.WRAP_CONTENT);

            dialog.setCancelable(false);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Thank-you notice on the shared dialog with a single OK button; it is not cancelable.
     */
    public static void showDialogThankYouBuyApp(Activity activity) {
        if (activity != null) {
            if (dialog == null || dialog.getOwnerActivity() != activity) {
                dialog = new Dialog(activity);
                dialog.setOwnerActivity(activity);
            }
            View decorView = activity.getLayoutInflater().inflate(R.layout.dialog_internet, null);
            Button btnOk = decorView.findViewById(R.id.btnOk);
            TextView tvTitle = decorView.findViewById(R.id.tvtitle);
            ImageView imgIcon = decorView.findViewById(R.id.imgIcon);
            TextView tvMessage = decorView.findViewById(R.id.tvMessageDialog);

            tvTitle.setText(activity.getString(R.string.title_thanks));
            btnOk.setText(activity.getString(R.string.title_ok));
            tvMessage.setText(activity.getString(R.string.mes_thanks));
            dialog.setContentView(decorView);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // The icon is loaded through Glide rather than set directly as in the other dialogs.
            Glide.with(activity).asDrawable().load(R.drawable.ic_dialog_rate).into(imgIcon);
            btnOk.setBackgroundColor(ContextCompat.getColor(activity, R.color.cl_btn_dialog_rating));

            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            float width = (displayMetrics.widthPixels);
            float widthDialog;
            if (CommonUtils.isTablet(activity)) {
                widthDialog = width * .5f;
            } else {
                widthDialog = width * .7f;
            }
            dialog.getWindow().setLayout((int) widthDialog, WindowManager.LayoutParams.WRAP_CONTENT);

            dialog.setCancelable(false);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Pages through a list of image URLs, one ImageView per page, loaded with Glide.
     */
    public static class PhotosAdapter extends PagerAdapter {

        private Context mContext;
        ArrayList<String> url;

        /**
         * The list is kept by reference, so the adapter shows later changes to it once
         * notifyDataSetChanged is called.
         */
        public PhotosAdapter(Context context, ArrayList<String> item) {
            mContext = context;
            this.url = item;
        }

        /**
         * Without a list the adapter reports 0 pages.
         */
        public PhotosAdapter(Context context) {
            mContext = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The item_photos layout root must be an ImageView for this cast to succeed.
            ImageView imgItem = (ImageView) LayoutInflater.from(mContext)
                    .inflate(R.layout.item_photos, container, false);
            // An empty URL leaves that page blank instead of starting a load.
            if (url != null && !TextUtils.isEmpty(url.get(position))) {
                Glide.with(mContext).load(url.get(position)).into(imgItem);
            }
            // The view is added to the container and returned as its own key, which
            // isViewFromObject relies on.
            container.addView(imgItem);
            return imgItem;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key handed back by the pager is the view added in instantiateItem, so it can be
            // removed directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            if (url != null)
                return url.size();
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
