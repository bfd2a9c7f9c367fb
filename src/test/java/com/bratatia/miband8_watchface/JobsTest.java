/*
 * Drives the app end to end under Robolectric, with one test per user task. Each test launches
 * MainActivity through the shared harness, acts on views or dialogs as a tap would, then waits on
 * the main looper until the screen or the files show the result. Helpers here set up the device
 * around the app: goOffline clears the active network, install registers a launchable package and
 * grants storage writing, remoteConfig points the remote_config system property at a properties
 * file, and openDialog shows the download dialog for one product. RulesTest reuses these helpers.
 */
package com.bratatia.miband8_watchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.bratatia.miband8_watchface.activity.GuideActivity;
import com.bratatia.miband8_watchface.activity.MainActivity;
import com.bratatia.miband8_watchface.adapter.AdapterProduct;
import com.bratatia.miband8_watchface.db.Mi7Db;
import com.bratatia.miband8_watchface.model.Product;
import com.bratatia.miband8_watchface.ultils.CommonUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** One test for each job, started the way a user starts it. */
public class JobsTest extends Harness {

    /**
     * Counts rows through the adapter, so rows not yet laid out on screen are counted too.
     */
    private static int items(RecyclerView grid) {
        return grid.getAdapter().getItemCount();
    }

    /**
     * Takes the first face of the grid now in the container. grid() first waits until that grid
     * holds a row, and the cast holds only while its adapter is an AdapterProduct.
     */
    private static Product firstProduct(MainActivity activity) {
        return (Product) ((AdapterProduct) grid(activity).getAdapter()).getItem().get(0);
    }

    @Test
    public void startShowsToolbarTabsAndHomeGrid() {
        MainActivity activity = launch();
        assertNotNull(activity.findViewById(R.id.imgHistory));
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Trending"));
        // The home list served from the stub files gives 30 rows.
        assertEquals(30, items(grid(activity)));
    }

    @Test
    public void trendingTabListsTrendingFaces() {
        MainActivity activity = launch();
        activity.findViewById(R.id.tabTrending).performClick();
        waitUntil(() -> texts(activity.findViewById(R.id.container)).contains("Neon 2"));
        // The title is matched with its trailing newline, which texts() adds after each text, so a
        // longer title that merely starts with it does not count.
        assertFalse(texts(activity.findViewById(R.id.container)).contains("Pixel 1\n"));
    }

    @Test
    public void categoryTabOpensFirstPageOfCategory() {
        MainActivity activity = launch();
        activity.findViewById(R.id.tabCategory).performClick();
        waitUntil(() -> {
            ListView list = activity.findViewById(R.id.lvCategories);
            // The list is null until the category fragment is attached, and three categories are
            // expected from the stub data.
            return list != null && list.getAdapter().getCount() == 3;
        });
        ListView list = activity.findViewById(R.id.lvCategories);
        // performItemClick with a null view still calls the list's item click listener for
        // position 0.
        list.performItemClick(null, 0, 0);
        idle();
        // The first page of a category holds 100 faces. Later pages come only after scrolling to
        // the end, as RulesTest shows.
        waitUntil(() -> items(grid(activity)) == 100);
    }

    @Test
    public void filterButtonPicksTagAndLanguage() {
        MainActivity activity = launch();
        activity.findViewById(R.id.imgFilter).performClick();
        // The filter screen fills its radio groups only once the tag request answers, so the wait
        // is on the language group having three buttons.
        waitUntil(() -> activity.findViewById(R.id.rgLanguage) != null
                && ((RadioGroup) activity.findViewById(R.id.rgLanguage)).getChildCount() == 3);
        ((RadioButton) ((RadioGroup) activity.findViewById(R.id.rgTag)).getChildAt(0)).setChecked(true);
        ((RadioButton) ((RadioGroup) activity.findViewById(R.id.rgLanguage)).getChildAt(2)).setChecked(true);
        // btnFilter searches with the first tag and the third language just checked.
        activity.findViewById(R.id.btnFilter).performClick();
        // tag 1 and language 3 (Chinese): faces 3, 13, 23, ... whose tags hold 1
        waitUntil(() -> activity.findViewById(R.id.tvNodata) != null && grid(activity) != null);
        String shown = texts(activity.findViewById(R.id.container));
        assertTrue(shown, shown.contains("Ocean 3"));
        assertFalse(shown.contains("Pixel 1\n"));
    }



    /**
     * Clearing the active network info makes every later connectivity check see no connection, for
     * the rest of the test.
     */
    static void goOffline() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    @Test
    public void homeOfflineShowsCacheAndRefreshKeepsIt() throws Exception {
        assertEquals(30, items(grid(launch())));
        // Room refuses queries on the main thread, so the count runs on a pool thread and join
        // waits for it. The loop ends once the background write has cached all 30 home rows.
        waitUntil(() -> java.util.concurrent.CompletableFuture.supplyAsync(() ->
                Mi7Db.getDatabase(RuntimeEnvironment.getApplication()).homeDao().getHomesAll().size()).join() == 30);
        // Clearing the singletons makes the next launch build its repository afresh and read the
        // cache, instead of reusing the one filled online.
        resetSingletons();
        goOffline();
        MainActivity activity = launch();
        waitUntil(() -> items(grid(activity)) == 30);
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = activity.findViewById(R.id.swRefreshLayout);
        // Refreshing is set by hand because calling onRefresh directly skips the swipe gesture.
        // The wait below then shows that the fragment clears it when the offline reload ends.
        swipe.setRefreshing(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener)
                activity.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        waitUntil(() -> !swipe.isRefreshing());
        // The offline refresh keeps the 30 cached rows rather than emptying the grid.
        assertEquals(30, items(grid(activity)));
    }

    /**
     * Opens the download dialog the way a grid tap would, with the activity's interstitial ad
     * (null when none is loaded) and the app's preference file. ShadowDialog returns the dialog
     * that this call showed.
     */
    static Dialog openDialog(MainActivity activity, Product product) {
        CommonUtils.showDialogOpenBrowse(activity, product, activity.getmInterstitialAd(),
                activity.getSharedPreferences("BAOMOI_PREFERENCE_NAME", Context.MODE_PRIVATE), null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Makes the package look installed and launchable: a launcher entry lets a launch intent for
     * it resolve, and the storage write grant lets download paths go on without a prompt.
     */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            // These shadow calls declare checked exceptions, hence the wrapping.
            shadowOf(application.getPackageManager()).addActivityIfNotPresent(launcher);
            shadowOf(application.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void dialogShowsTitleAndLanguages() {
        MainActivity activity = launch();
        Product product = firstProduct(activity);
        Dialog dialog = openDialog(activity, product);
        assertEquals(product.getTitle(), ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(texts(dialog.findViewById(R.id.rv_lang)).contains("English"));
    }


    @Test
    public void itemTapAsksForFolderThenOldWayCopiesIntoItAndOpensCompanion() {
        install("com.xiaomi.hm.health");
        File storage = Environment.getExternalStorageDirectory();
        File skins = new File(storage, "Android/data/com.xiaomi.hm.health/files/watch_skin_local");
        assertTrue(skins.mkdirs());
        // The tree URI returned here is what the folder picker result hands back below.
        Uri tree = StorageTree.install(storage, "Android/data");
        MainActivity activity = launch();
        // Registers the storage folder as the primary mounted volume on this activity's storage
        // manager, ahead of the tap that asks for a folder.
        shadowOf(activity.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                storage, "Shared", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        RecyclerView grid = grid(activity);
        // RecyclerView creates view holders only after a measure and layout pass. Without it,
        // findViewHolderForAdapterPosition would return null.
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // With no folder grant yet, the tap starts the system folder picker for a result instead
        // of opening the dialog.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // Handing back the tree URI as a successful picker result lets the app go on to show the
        // download dialog.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button yes = dialog.findViewById(R.id.btnYes);
        yes.performClick();
        // The yes label turns to the open-companion text once the copy is done, which is what the
        // wait watches for.
        waitUntil(() -> yes.getText().toString().equals(activity.getString(R.string.title_open_mifit)));
        File own = new File(activity.getExternalFilesDir("watch_skin_local/"), "MiBand8_ntn");
        // Each of the three files must be nonempty in the app's own folder and have the same
        // length in the companion's skin folder, so the copy through the picked tree went through
        // in full.
        for (String name : new String[]{"MiBand8_ntn.bin", "MiBand8_ntn.png", "infos.xml"}) {
            assertTrue(name, new File(own, name).length() > 0);
            assertEquals(name, new File(own, name).length(), new File(skins, "MiBand8_ntn/" + name).length());
        }
        yes.performClick();
        // The second tap on yes launches the companion package itself.
        assertEquals("com.xiaomi.hm.health", shadowOf(activity).getNextStartedActivity().getPackage());
        // the grant is kept, so the next tap opens the dialog at once
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Writes the given key=value lines to a temporary properties file and points the remote_config
     * system property at its path. The test that calls this clears the property in finally, so
     * later tests see no remote values.
     */
    static void remoteConfig(String... lines) throws IOException {
        File file = File.createTempFile("remote", ".properties");
        try (FileWriter out = new FileWriter(file)) {
            out.write(String.join("\n", lines));
        }
        System.setProperty("remote_config", file.getPath());
    }

    @Test
    public void remoteConfigAsksForUpdateOrShowsNoticeOnce() throws Exception {
        try {
            // With a forced update at version 2.0, launching shows the update dialog. With 1.0
            // below, the latest dialog is the notice rather than the update prompt.
            remoteConfig("force_update_required=true", "force_update_current_version=2.0");
            MainActivity activity = launch();
            assertEquals(activity.getString(R.string.title_update_version),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvtitle)).getText().toString());
            remoteConfig("force_update_required=true", "force_update_current_version=1.0",
                    "is_show_dialog_notification_users=true", "json_dialog_notification_user={\"id\":3,\"title_en\":\"Sale\"}");
            launch();
            Dialog notice = ShadowDialog.getLatestDialog();
            assertEquals("Sale", ((TextView) notice.findViewById(R.id.tvtitle)).getText().toString());
            // After OK, a third launch opens no new dialog, so the latest dialog is still this
            // notice.
            notice.findViewById(R.id.btnOk).performClick();
            idle();
            launch();
            assertEquals(notice, ShadowDialog.getLatestDialog());
        } finally {
            System.clearProperty("remote_config");
        }
    }

    @Test
    public void newWayDownloadsOpensUploadActivityWithBothLinksAndIsInHistory() {
        // The new way is tried with the other companion package installed, not the one the old way
        // opens.
        install("com.mc.miband1");
        MainActivity activity = launch();
        Product product = firstProduct(activity);
        Dialog dialog = openDialog(activity, product);
        ((RadioButton) dialog.findViewById(R.id.rdNew)).setChecked(true);
        // Checking the new-way button changes what yes does: a download into the app's own files,
        // then an upload screen given the face's links.
        Button yes = dialog.findViewById(R.id.btnYes);
        yes.performClick();
        // the tap returns at once, and a second tap starts nothing while the files come
        assertEquals(activity.getString(R.string.title_download), yes.getText().toString());
        assertFalse(yes.isEnabled());
        waitUntil(() -> yes.getText().toString().equals(activity.getString(R.string.title_open_folder_file_downloaded)));
        assertTrue(yes.isEnabled());
        // The new way saves the face file under MiBand8 in the app's external files folder.
        assertTrue(new File(activity.getExternalFilesDir(null), "MiBand8/MiBand8.bin").exists());
        yes.performClick();
        // The started activity receives the face's data link as installFromURL and its thumbnail
        // as pic.
        Intent upload = shadowOf(activity).getNextStartedActivity();
        assertEquals(product.getLink_data(), upload.getStringExtra("installFromURL"));
        assertEquals(product.getLink_thumb(), upload.getStringExtra("pic"));
        // The downloaded face must then be listed on the history screen.
        activity.findViewById(R.id.imgHistory).performClick();
        idle();
        waitUntil(() -> texts(activity.findViewById(R.id.container)).contains(product.getTitle() + "\n"));
    }

    @Test
    public void interstitialCounterCountsDownloadsWithoutAd() {
        install("com.xiaomi.hm.health");
        MainActivity activity = launch();
        // The preference turns interstitials on, yet no ad loads in the test, so
        // getmInterstitialAd stays null and the download must still run through to the
        // open-companion label.
        activity.getSharedPreferences("BAOMOI_PREFERENCE_NAME", Context.MODE_PRIVATE).edit()
                .putBoolean("PREFERENCE_IS_SHOW_ADS_INTERSTITIAL", true).apply();
        activity.initFullAds();
        idle();
        assertNull(activity.getmInterstitialAd());
        Dialog dialog = openDialog(activity, firstProduct(activity));
        Button yes = dialog.findViewById(R.id.btnYes);
        yes.performClick();
        waitUntil(() -> yes.getText().toString().equals(activity.getString(R.string.title_open_mifit)));
    }

    @Test
    public void getLinkConfirmOpensPage() {
        MainActivity activity = launch();
        Product product = firstProduct(activity);
        // Get link asks again in a second dialog. Its yes button starts a view intent whose
        // address ends with the face title.
        openDialog(activity, product).findViewById(R.id.tvGetLink).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnYes).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().endsWith(product.getTitle()));
    }

    @Test
    public void openGuideStartsGuideActivity() {
        MainActivity activity = launch();
        openDialog(activity, firstProduct(activity)).findViewById(R.id.tvOpenGuide).performClick();
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
    }

    @Test
    public void backAtRootAsksForRatingReviewOpensStorePageAndLaterCloses() {
        MainActivity activity = launch();
        // Back at the root screen shows the rating dialog instead of leaving.
        activity.onBackPressed();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.title_rate_app), ((TextView) rating.findViewById(R.id.tvtitle)).getText().toString());
        // no store app here, only a browser
        Application application = RuntimeEnvironment.getApplication();
        // checkActivities(true) makes startActivity throw for intents that nothing resolves. The
        // app must then fall back to the web address, which the browser filter below resolves.
        shadowOf(application).checkActivities(true);
        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        try {
            shadowOf(application.getPackageManager()).addActivityIfNotPresent(browser);
            shadowOf(application.getPackageManager()).addIntentFilterForActivity(browser, web);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        rating.findViewById(R.id.btnOk).performClick();
        // The started intent carries the web store page for this package, the fallback address.
        assertEquals("http://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Cancel in the rating dialog finishes the activity.
        rating.findViewById(R.id.btnCancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedStoragePermissionShowsMessage() {
        MainActivity activity = launch();
        // A grant result of -1 equals PackageManager.PERMISSION_DENIED, so this reports the user
        // refusing storage access, and the activity answers with a toast.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals(activity.getString(R.string.mes_request_permission), ShadowToast.getTextOfLatestToast());
    }
}
