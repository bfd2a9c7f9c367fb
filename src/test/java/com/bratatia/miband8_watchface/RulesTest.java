/*
 * Checks the rules the user tasks depend on. These are order-free content hashes, tag row
 * wrapping, the category cache being replaced on change and read offline, and paging that ends
 * with an END row and survives both a return to the screen and a refresh. They also cover cached
 * lists shown when requests fail, the no-internet dialog belonging to the screen that asks, styled
 * text, download failures and the interstitial counter. Tests launch MainActivity through the
 * harness and reuse the JobsTest helpers for going offline, installing packages and opening the
 * download dialog.
 */
package com.bratatia.miband8_watchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bratatia.miband8_watchface.activity.MainActivity;
import com.bratatia.miband8_watchface.adapter.AdapterProduct;
import com.bratatia.miband8_watchface.db.Mi7Db;
import com.bratatia.miband8_watchface.db.dao.CategoriesDao;
import com.bratatia.miband8_watchface.db.table.LangTable;
import com.bratatia.miband8_watchface.db.table.PropertyTable;
import com.bratatia.miband8_watchface.model.Categories;
import com.bratatia.miband8_watchface.model.Product;
import com.bratatia.miband8_watchface.model.Tags;
import com.bratatia.miband8_watchface.ultils.CommonUtils;
import com.bratatia.miband8_watchface.ultils.HashcodeUtils;
import com.bratatia.miband8_watchface.ultils.TagLayout;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

/** The rules that the jobs rest on. */
public class RulesTest extends Harness {

    /**
     * Sets only the album id and thumbnail. Changing the thumbnail alone is enough to change the
     * category hash below.
     */
    private static Categories category(String id, String thumb) {
        Categories category = new Categories();
        category.id_album = id;
        category.link_thumb = thumb;
        return category;
    }

    @Test
    public void hashesIgnoreOrderAndGiveMinusOneWithoutData() {
        HashcodeUtils hashes = HashcodeUtils.getInstance();
        List<Categories> categories = Arrays.asList(category("1", "a.png"), category("2", "b.png"));
        List<Categories> reversed = new ArrayList<>(categories);
        Collections.reverse(reversed);
        // Reversing the list keeps the hash, so order does not enter it.
        assertEquals(hashes.hashCodeDataCategory(categories), hashes.hashCodeDataCategory(reversed));
        assertNotEquals(hashes.hashCodeDataCategory(categories),
                hashes.hashCodeDataCategory(Arrays.asList(category("1", "a.png"), category("2", "c.png"))));
        // An empty category list and a null home list both give -1, the value for no data.
        assertEquals(-1, hashes.hashCodeDataCategory(Collections.emptyList()));
        assertEquals(-1, hashes.hashCodeDataHome(null));
        Product noAlbum = new Product();
        noAlbum.link_thumb = "a.png";
        // A product with a thumbnail but no album id hashes like an empty list, so such products
        // are left out of the home hash.
        assertEquals(Collections.emptyList().hashCode(), hashes.hashCodeDataHome(Collections.singletonList(noAlbum)));
        Tags tags = new Tags();
        LangTable english = new LangTable();
        english.name = "English";
        tags.arrLang = Collections.singletonList(english);
        tags.arrProperty = new ArrayList<>();
        // Tags with languages but an empty property list still give -1. Adding one property makes
        // the hash something other than -1.
        assertEquals(-1, hashes.hashCodeDataTag(tags));
        PropertyTable dark = new PropertyTable();
        dark.name = "Dark";
        tags.arrProperty.add(dark);
        assertNotEquals(-1, hashes.hashCodeDataTag(tags));
    }

    @Test
    public void tagLayoutStartsNewRowWhenTagDoesNotFit() {
        // The two-argument constructor is the only one, so a null attribute set is passed.
        TagLayout layout = new TagLayout(RuntimeEnvironment.getApplication(), null);
        for (int i = 0; i < 3; i++) {
            layout.addView(new View(layout.getContext()), new android.view.ViewGroup.LayoutParams(100, 40));
        }
        // Three children 100 wide go into an exact width of 250. The first two fit on row one (0
        // to 200); the third would end at 300, so it wraps to x 0 and y 40. The unspecified height
        // resolves to two rows of 40, which is 80.
        layout.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 250, layout.getMeasuredHeight());
        assertEquals(80, layout.getMeasuredHeight());
        assertEquals(100, layout.getChildAt(1).getLeft());
        assertEquals(0, layout.getChildAt(2).getLeft());
        assertEquals(40, layout.getChildAt(2).getTop());
    }

    /**
     * Reads the cached album ids, sorted, on a pool thread because Room refuses main-thread
     * queries, and join waits for the result.
     */
    private static List<String> cachedCategories() {
        CategoriesDao dao = Mi7Db.getDatabase(RuntimeEnvironment.getApplication()).categoriesDao();
        return CompletableFuture.supplyAsync(() -> dao.getCategoriesAll().stream()
                .map(Categories::getId_album).sorted().collect(Collectors.toList())).join();
    }

    /**
     * Switches to the category tab, waits until the list has rows and returns how many it shows.
     */
    private static int shownCategories(MainActivity activity) {
        activity.findViewById(R.id.tabCategory).performClick();
        waitUntil(() -> activity.findViewById(R.id.lvCategories) != null
                && ((ListView) activity.findViewById(R.id.lvCategories)).getAdapter().getCount() > 0);
        return ((ListView) activity.findViewById(R.id.lvCategories)).getAdapter().getCount();
    }

    @Test
    public void changedCategoriesReplaceCacheWhichOfflineShows() {
        CategoriesDao dao = Mi7Db.getDatabase(RuntimeEnvironment.getApplication()).categoriesDao();
        // An old category 9 is seeded first. The cache must later hold exactly 1, 2 and 3, so the
        // new data replaced the old rather than being added to it.
        CompletableFuture.runAsync(() -> dao.insertCategories(Collections.singletonList(category("9", "old.png")))).join();
        assertEquals(3, shownCategories(launch()));
        waitUntil(() -> cachedCategories().equals(Arrays.asList("1", "2", "3")));
        JobsTest.goOffline();
        // Offline, a new launch shows the three cached categories.
        assertEquals(3, shownCategories(launch()));
    }

    /** Lays the grid out and scrolls to its bottom, which adds the loading row. */
    private static void scrollToEnd(RecyclerView grid) {
        // Measuring and laying out make the adapter bind rows, and the very large scroll then
        // reaches the last row whatever the row heights are.
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        grid.scrollBy(0, 1000000);
    }

    /** Lets the loading row's second pass. */
    private static void passLoadingRow() {
        // idleFor moves the paused looper's clock a second ahead, running everything posted with a
        // delay up to then.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Opens the first category, scrolls to the bottom and waits for the second page and END. */
    private static void pageFirstCategoryToEnd() throws Exception {
        MainActivity activity = launch();
        shownCategories(activity);
        ((ListView) activity.findViewById(R.id.lvCategories)).performItemClick(null, 0, 0);
        idle();
        // The first page holds 100 faces.
        waitUntil(() -> grid(activity).getAdapter().getItemCount() == 100);
        RecyclerView grid = grid(activity);
        scrollToEnd(grid);
        passLoadingRow();
        // The end scroll adds the loading row, and after its delay the second page arrives.
        waitUntil(() -> grid.getAdapter().getItemCount() >= 130);
        grid.scrollBy(0, 1000000);
        idle();
        List<Object> items = ((AdapterProduct) grid.getAdapter()).getItem();
        // 100 faces plus 30 faces plus the END row gives 131. The last row has title END and view
        // type 3.
        assertEquals(131, items.size());
        assertEquals("END", ((Product) items.get(130)).getTitle());
        assertEquals(3, grid.getAdapter().getItemViewType(130));
        // back from the tag screen, the rebuilt view keeps both pages and fetches none again
        activity.findViewById(R.id.imgFilter).performClick();
        idle();
        activity.onBackPressed();
        // settle gives any refetch time to land, so an unchanged 131 shows that none happened and
        // no row was dropped.
        settle();
        assertEquals(131, grid(activity).getAdapter().getItemCount());
    }

    @Test
    public void filterPagesStayOnReturnAndRefreshDuringPagingLosesNoRow() {
        MainActivity activity = launch();
        activity.findViewById(R.id.imgFilter).performClick();
        waitUntil(() -> activity.findViewById(R.id.rgLanguage) != null
                && ((android.widget.RadioGroup) activity.findViewById(R.id.rgLanguage)).getChildCount() == 3);
        ((android.widget.RadioButton) ((android.widget.RadioGroup) activity.findViewById(R.id.rgTag)).getChildAt(0)).setChecked(true);
        ((android.widget.RadioButton) ((android.widget.RadioGroup) activity.findViewById(R.id.rgLanguage)).getChildAt(0)).setChecked(true);
        activity.findViewById(R.id.btnFilter).performClick();
        // tag 1 and language 1: 110 faces, so 100, then 10 and END
        waitUntil(() -> grid(activity).getAdapter().getItemCount() == 100);
        scrollToEnd(grid(activity));
        passLoadingRow();
        // 100 plus 10 plus the END row gives 111.
        waitUntil(() -> grid(activity).getAdapter().getItemCount() == 111);
        // Going to history and back rebuilds the filter view. The count must stay 111, with the
        // no-data text hidden.
        activity.findViewById(R.id.imgHistory).performClick();
        idle();
        activity.onBackPressed();
        settle();
        assertEquals(111, grid(activity).getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tvNodata).getVisibility());
        // a pull to refresh while the loading row waits for its second
        SwipeRefreshLayout.OnRefreshListener filter = (SwipeRefreshLayout.OnRefreshListener)
                activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // This refresh brings the list back to its first page of 100.
        filter.onRefresh();
        waitUntil(() -> grid(activity).getAdapter().getItemCount() == 100);
        RecyclerView grid = grid(activity);
        scrollToEnd(grid);
        // Scrolling to the end adds one loading row, making 101, which now waits out its delay.
        assertEquals(101, grid.getAdapter().getItemCount());
        // A refresh during that delay: once the delayed row has run, the count may be only 0 while
        // reloading or 100. settle then checks that it stays 100, with no page lost or doubled.
        filter.onRefresh();
        passLoadingRow();
        int count = grid.getAdapter().getItemCount();
        assertTrue("" + count, count == 0 || count == 100);
        waitUntil(() -> grid.getAdapter().getItemCount() == 100);
        settle();
        assertEquals(100, grid.getAdapter().getItemCount());
    }

    @Test
    public void categoryPagesEndWithEndRowOnlineAndFromCache() throws Exception {
        pageFirstCategoryToEnd();
        // The second run starts with fresh singletons and no network, so both pages and the END
        // row must come from the cache the first run filled.
        resetSingletons();
        JobsTest.goOffline();
        pageFirstCategoryToEnd();
    }

    @Test
    public void failedRequestsShowCachedHomeAndTrending() throws Exception {
        MainActivity first = launch();
        assertEquals(30, grid(first).getAdapter().getItemCount());
        first.findViewById(R.id.tabTrending).performClick();
        waitUntil(() -> texts(first.findViewById(R.id.container)).contains("Neon 2"));
        Mi7Db db = Mi7Db.getDatabase(RuntimeEnvironment.getApplication());
        waitUntil(() -> CompletableFuture.supplyAsync(() -> db.homeDao().getHomesAll().size() == 30
                && db.trendingDao().getTrendsAll().size() > 0).join());
        // api_url is kept here and restored in finally, so later tests reach the local server
        // again.
        String api = System.getProperty("api_url");
        try {
            resetSingletons();
            // every path answers 404 for home, and nothing listens on port 1 for trending
            System.setProperty("api_url", api + "none/");
            MainActivity activity = launch();
            // With home answering 404, the 30 home rows must come from the cache.
            waitUntil(() -> grid(activity).getAdapter().getItemCount() == 30);
            System.setProperty("api_url", "http://127.0.0.1:1/");
            activity.findViewById(R.id.tabTrending).performClick();
            waitUntil(() -> texts(activity.findViewById(R.id.container)).contains("Neon 2"));
        } finally {
            System.setProperty("api_url", api);
        }
    }

    @Test
    public void internetDialogShowsOnTheScreenThatAsks() {
        // offline with no cached home faces
        CompletableFuture.runAsync(() -> Mi7Db.getDatabase(RuntimeEnvironment.getApplication()).homeDao().deleteAll()).join();
        JobsTest.goOffline();
        MainActivity first = launch();
        // With no network and no cached home rows, the first screen shows the no-internet dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog asked = ShadowDialog.getLatestDialog();
        // The first screen is finished before the second launches, so a dialog kept from it cannot
        // pass the check below.
        first.finish();
        MainActivity second = launch();
        // the next screen asks with a dialog of its own, not one tied to the finished screen
        waitUntil(() -> ShadowDialog.getLatestDialog() != asked);
        // The dialog must belong to the second activity.
        assertSame(second, ShadowDialog.getLatestDialog().getOwnerActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void styledTextSkipsMissingEntries() {
        // Null entries are passed over. The test expects one color span over the letters of Pixel,
        // matched from lowercase pixel, and one style span over 1.
        android.text.SpannableStringBuilder text = CommonUtils.makeSectionOfTextBoldAndChangeColor("Pixel 1",
                R.color.color_btn_warning, false, new String[]{null, "pixel"}, new String[]{null, "1"});
        assertEquals(1, text.getSpans(0, 5, android.text.style.ForegroundColorSpan.class).length);
        assertEquals(1, text.getSpans(6, 7, android.text.style.StyleSpan.class).length);
    }

    /**
     * A face whose data link is the given string and whose thumbnail comes from the local server,
     * so only the data download can fail.
     */
    private static Product product(String data) {
        Product product = new Product();
        product.title = "Missing";
        product.link_data = data;
        product.link_thumb = "http://127.0.0.1:" + server.getPort() + "/files/face_1.png";
        return product;
    }

    @Test
    public void downloadNeedsCompanionAndReportsFailedFile() throws Exception {
        MainActivity activity = launch();
        // nothing listens on port 1 of this machine
        String missing = "http://127.0.0.1:1/face_1.bin";
        // Storage writing is granted so that the only thing missing at first is the companion
        // package.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without the companion installed, yes shows a warning dialog instead of downloading.
        JobsTest.openDialog(activity, product(missing)).findViewById(R.id.btnYes).performClick();
        assertEquals(activity.getString(R.string.mes_warning_mifit),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessageDialog)).getText().toString());
        JobsTest.install("com.xiaomi.hm.health");
        Dialog dialog = JobsTest.openDialog(activity, product(missing));
        dialog.findViewById(R.id.btnYes).performClick();
        TextView message = dialog.findViewById(R.id.tvMessage);
        // The refused connection ends the download with a visible message, and yes goes back to
        // the download label so it can be tried again.
        waitUntil(() -> message.getVisibility() == View.VISIBLE && message.getText().length() > 0);
        assertEquals(activity.getString(R.string.title_download), ((Button) dialog.findViewById(R.id.btnYes)).getText().toString());
        // a server that takes the request and never answers: the wait ends and says so
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0)) {
            // accept is never called, yet the system still completes the connection, so the
            // request hangs until the app's own timeout. The progress bar is then hidden.
            Dialog slow = JobsTest.openDialog(activity, product("http://127.0.0.1:" + silent.getLocalPort() + "/face_1.bin"));
            slow.findViewById(R.id.btnYes).performClick();
            TextView said = slow.findViewById(R.id.tvMessage);
            waitUntil(() -> said.getVisibility() == View.VISIBLE);
            assertEquals(activity.getString(R.string.message_error_download), said.getText().toString());
            assertEquals(View.INVISIBLE, slow.findViewById(R.id.number_progress_bar).getVisibility());
        }
        // an empty link is not fetched at all: no folder, no message
        java.io.File folder = new java.io.File(activity.getExternalFilesDir("watch_skin_local/"), "MiBand8_ntn");
        // The folder is removed first, so its absence afterwards shows that the empty link created
        // nothing.
        org.apache.commons.io.FileUtils.deleteQuietly(folder);
        Dialog empty = JobsTest.openDialog(activity, product(""));
        empty.findViewById(R.id.btnYes).performClick();
        idle();
        assertTrue(!folder.exists());
        assertEquals(View.GONE, empty.findViewById(R.id.tvMessage).getVisibility());
    }

    /** An ad that the user closes at once; the code's callback then lets the download run. */
    static class ClosedAd extends InterstitialAd {
        /**
         * How many times show was called.
         */
        int shown;
        /**
         * The callback that the code under test sets; show calls its dismiss method at once.
         */
        FullScreenContentCallback callback;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            shown++;
            // Dismissing from inside show lets the test go on with no ad screen to close.
            callback.onAdDismissedFullScreenContent();
        }
    }

    @Test
    public void interstitialComesOnFirstDownloadThenEveryThird() {
        JobsTest.install("com.xiaomi.hm.health");
        MainActivity activity = launch();
        SharedPreferences prefs = activity.getSharedPreferences("BAOMOI_PREFERENCE_NAME", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("PREFERENCE_IS_SHOW_ADS_INTERSTITIAL", true).apply();
        Product product = (Product) ((AdapterProduct) grid(activity).getAdapter()).getItem().get(0);
        ClosedAd ad = new ClosedAd();
        // The first download shows the ad and leaves the counter at 0. The next two only raise it
        // to 1 and then 2. The fourth shows the ad again, for 2 in all, and resets the counter to
        // 0.
        int[] expectedShown = {1, 1, 1, 2};
        int[] expectedCounter = {0, 1, 2, 0};
        for (int i = 0; i < 4; i++) {
            CommonUtils.showDialogOpenBrowse(activity, product, ad, prefs, null);
            Button yes = ShadowDialog.getLatestDialog().findViewById(R.id.btnYes);
            yes.performClick();
            waitUntil(() -> yes.getText().toString().equals(activity.getString(R.string.title_open_mifit)));
            assertEquals(expectedShown[i], ad.shown);
            assertEquals(expectedCounter[i], prefs.getInt("PREFERENCE_SIZE_DOWNLOAD", 0));
        }
        // The open-app flag defaults to true when read here, so false means the downloads stored
        // it as false.
        assertTrue(!prefs.getBoolean("PREFERENCE_IS_OPEN_APP", true));
    }
}
