/*
 * Shows the trending product list in a four-column grid, loaded through the view model from the
 * network when a connection is found and from the local cache otherwise. Scrolling to the bottom
 * adds a one-second loading row and marks the list as ended, then a later scroll appends one END
 * row, because only page 0 fetches data. On Android 10 and newer, opening a product needs a
 * persisted tree grant to a storage folder; without a usable one the system folder picker starts,
 * and its result is persisted before the product dialog opens. Loaded native ads go into the item
 * list at fixed positions once the ad loader is idle.
 */
package com.bratatia.miband8_watchface.fragment.products;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.bratatia.miband8_watchface.R;
import com.bratatia.miband8_watchface.adapter.AdapterProduct;
import com.bratatia.miband8_watchface.base.BaseActivity;
import com.bratatia.miband8_watchface.base.BaseFragment;
import com.bratatia.miband8_watchface.model.Product;
import com.bratatia.miband8_watchface.ultils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TrendProductFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

    private RecyclerView rcView;
    private SwipeRefreshLayout swRefreshLayout;
    private AdapterProduct adapter;

    /**
     * Page of the last load request: 0 reloads the whole list, and any higher page only marks the
     * end.
     */
    private int page = 0;
    /**
     * Set while a load is pending so scrolling adds no second loading row; only a delivered result
     * from onChanged or onChangedLocal clears it.
     */
    private boolean isLoading = false;
    private boolean isEmptyData = false;
    /**
     * Set when a page above 0 is requested; the next scroll that cannot start a load uses it up to
     * append one END row.
     */
    private boolean isEnd = false;
    /**
     * Product tapped last, kept so its dialog can open after the folder picker returns.
     */
    private Product mItem;

    private SharedPreferences sharedPreferences;
    private TrendProductViewModel trendProductViewModel;
    private static final int NUMBER_OF_ADS = 5;

    // The AdLoader used to load ads.
    AdLoader adLoader;

    // List of UnifiedNativeAds that have been successfully loaded.
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();

    @Override
    protected void addControl(View view) {
        hideMenu(false);
        rcView = view.findViewById(R.id.rcView);
        swRefreshLayout = view.findViewById(R.id.swRefreshLayout);
        swRefreshLayout.setOnRefreshListener(this);
        sharedPreferences = getActivity().getSharedPreferences("BAOMOI_PREFERENCE_NAME", Context.MODE_PRIVATE);
        // The ad count comes from preferences, 0 when never stored, and is handed to the adapter.
        int sizeAds = sharedPreferences.getInt("PREFERENCE_SIZE_ABMOB", 0);
        // The adapter outlives the view, so a rebuilt view shows the items it already holds.
        if (adapter == null){
            adapter = new AdapterProduct(getContext(), sizeAds);
        }
        adapter.setListenerCallBack(new AdapterProduct.ListenerCallBack() {
            @Override
            public void open(Product item) {
                if (getActivity() == null){
                    return;
                }
                mItem = item;
                // On Android 10 and newer the product is opened against a document tree the user
                // granted rather than a File.
                if (Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.Q) {
                    String pathAnroid = Environment.getExternalStorageDirectory() + "/Android/data/";
                    List<UriPermission> list = getContext().getContentResolver().getPersistedUriPermissions();
                    // Only the first persisted grant is used. It is taken to be the folder chosen
                    // in the picker below, which opens again when that folder is gone.
                    DocumentFile file = list != null && list.size() > 0 ? DocumentFile.fromTreeUri(getContext(), list.get(0).getUri()) : null;
                    if (file != null && file.exists()) {
                        CommonUtils.showDialogOpenBrowse(getActivity(), item, ((BaseActivity)getActivity()).getmInterstitialAd(), sharedPreferences, file);
                    } else {
                        File dir = new File(pathAnroid);
                        String path = "";
                        // When the Android/data directory exists the picker starts inside it;
                        // otherwise path stays empty and it starts at the volume root.
                        if (dir.exists()) {
                            path = "Android%2Fdata%2F";
                        }
                        StorageManager sm = (StorageManager) getContext().getSystemService(Context.STORAGE_SERVICE);
                        StorageVolume volume = sm.getPrimaryStorageVolume();
                        Intent intent = volume.createOpenDocumentTreeIntent();
                        Uri uri = intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
                        String scheme = uri.toString();
                        // The initial URI points at the volume root; swapping /root/ for
                        // /document/ and adding the encoded colon plus path makes it a document
                        // URI for that folder, used as the picker's starting place.
                        scheme = scheme.replace("/root/","/document/");
                        scheme += "%3A" + path;
                        uri = Uri.parse(scheme);
                        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
                        // Request code 6 starts the folder pick; the chosen tree comes back in
                        // onActivityResult.
                        startActivityForResult(intent, 6);
                    }
                } else {
                    CommonUtils.showDialogOpenBrowse(getActivity(), item, ((BaseActivity)getActivity()).getmInterstitialAd(), sharedPreferences, null);
                }
            }
        });
        rcView.setHasFixedSize(true);


        trendProductViewModel = new ViewModelProvider(this).get(TrendProductViewModel.class);
        // Four spans per row, so products taking one span each sit four side by side.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View types 0, 2 and 3 take the full row
                switch (adapter.getItemViewType(position)){
                    case 0:
                    case 2:
                    case 3:
                        return 4;
                    default:
                        return 1;
                }
            }
        });
        rcView.setLayoutManager(gridLayoutManager);
        rcView.setAdapter(adapter);
        // A view rebuilt on the kept adapter after a later page keeps its items, as page 0 alone
        // replaces them.
        if (page == 0) loadData(page);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result carrying data is handled as the chosen folder, since requestCode is not
        // compared.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri mUri = data.getData();
                if (getActivity() == null){
                    return;
                }
                // Persisting the grant lets the next open find it among the persisted permissions
                // and skip the picker.
                getActivity().getContentResolver().takePersistableUriPermission(mUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                DocumentFile file = DocumentFile.fromTreeUri(getContext(), mUri);
                // The dialog opens only when the granted tree exists, for the product tapped
                // before the picker started.
                if (file.exists())
                    CommonUtils.showDialogOpenBrowse(getActivity(), mItem, ((BaseActivity)getActivity()).getmInterstitialAd(), sharedPreferences, file);
            }
        }

    }

    /**
     * Only page 0 fetches: a higher page sets isEnd and returns without clearing isLoading, so
     * later scrolls go straight to loadItemEnd. Each call observes a new LiveData tied to the
     * fragment's lifecycle.
     */
    private void loadData(int page){
        if (CommonUtils.checkConnectInternet(getContext())){
            if (page > 0){
                isEnd = true;
                return;
            }
            trendProductViewModel.getItems(false).observe(this, this::onChanged);
        } else {
            if (page > 0){
                isEnd = true;
                return;
            }
            trendProductViewModel.getItems(true).observe(this, this::onChangedLocal);
        }
    }

    /**
     * A null list, which the repository sends on failure before the cached list, leaves the shown
     * items unchanged.
     */
    private void onChanged(List<Product> data){
        swRefreshLayout.setRefreshing(false);
        if (data != null){
            adapter.setItems(data);
        }
        isLoading = false;
        loadNativeAds();
    }

    /**
     * Offline with an empty cache, the no-internet dialog shows and the list is left as it is.
     */
    private void onChangedLocal(List<Product> data) {
        swRefreshLayout.setRefreshing(false);
        if (data == null || data.isEmpty()){
            CommonUtils.showDiaLogInternet(getActivity(), false);
        } else {
            adapter.setItems(data);
        }
        isLoading = false;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_list_product;
    }

    @Override
    protected void addEvent(View view) {
        rcView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // No paging until the first items are shown.
                if (adapter.getItem() == null || adapter.getItem().size() == 0)
                    return;
                // The cast holds because GridLayoutManager extends LinearLayoutManager.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
                int countItem = linearLayoutManager.getChildCount();
                // Example: 20 items, last visible position 12 and 8 attached children give 20 >=
                // 20, so the end counts as reached while positions 13 to 19 are still off screen.
                boolean endHasBeenReached = countItem + lastVisible >= totalItemCount;
                if (!isLoading && (totalItemCount > 0) && endHasBeenReached && !isEmptyData){
                    // Setting isLoading first sends further scroll events during the delay to the
                    // else branch.
                    isLoading = true;
                    page++;
                    // A null entry stands for the loading row until the delayed task removes it.
                    adapter.getItem().add(null);
                    adapter.notifyItemInserted(adapter.getItem().size()-1);
                    // After one second the placeholder goes and loadData runs with the raised page
                    // number.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A refresh in the meantime has already dropped the loading row.
                            if (adapter.getItem().size() > 0 && adapter.getItem().get(adapter.getItem().size() - 1) == null){
                                adapter.getItem().remove(adapter.getItem().size() - 1);
                                // After the removal the size equals the index the removed entry
                                // had.
                                adapter.notifyItemRemoved(adapter.getItem().size());
                                loadData(page);
                            }
                        }
                    }, 1000);
                } else {
                    // Any scroll that cannot start a load lets loadItemEnd add the END row once
                    // isEnd is set.
                    loadItemEnd();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Items are cleared first so the swipe shows an empty list until the page 0 result
        // arrives; isLoading stays as it was until that result clears it.
        if (adapter.getItem() != null)
            adapter.getItem().clear();
        adapter.notifyDataSetChanged();
        page = 0;
        isEnd = false;
        loadData(page);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Appends one END marker product, then clears isEnd so no second one is added until another
     * page request sets it.
     */
    private void loadItemEnd(){
        if (isEnd){
            isEnd = false;
            Product item = new Product();
            item.setTitle("END");
            adapter.getItem().add(item);
            adapter.notifyItemInserted(adapter.getItem().size() - 1);
        }
    }

    private void loadNativeAds() {
    }

    /**
     * Inserts loaded ads straight into the adapter's list with no notify call; it is reached from
     * onNativeAdLoaded and from the ad listener's failure path.
     */
    final void insertAdsInMenuItems() {
        if (adapter.getItem() == null) {
            return;
        }

        // Loop through the ads that loaded successfully and insert them into menuItems.
        if (mNativeAds.size() <= 0) {
            return;
        }

        // Place holder for the native ad to be inserted in the RecyclerView
        List<Integer> indexAdsList = getIndexShowAdsList(adapter.getItem().size(), 4);
        int i = 0;
        if (indexAdsList.size() > 0){
            // Ads beyond the number of positions are not inserted.
            for (UnifiedNativeAd ad : mNativeAds){
                if (i >= indexAdsList.size()){
                    return;
                }
                adapter.getItem().add(indexAdsList.get(i), ad);
                i++;
            }
        }
    }

    /**
     * Picks indices below size: 2 × numberInline first, then 10 × numberInline + 1 past the last
     * pick. With numberInline 4 and size 100 it yields 8, 49 and 90; sizes up to 8 give an empty
     * list.
     */
    private List<Integer> getIndexShowAdsList(int size, int numberInline){
        if (size < 0){
            return new ArrayList<>();
        }
        List<Integer> indexList = new ArrayList<>();
        int lastIndex = 0;
        for (int i = 0; i< size; i++){
            if (i == numberInline * 10 + 1 + lastIndex || i == numberInline * 2){
                indexList.add(i);
                lastIndex = i;
            }
        }
        return indexList;
    }

    /**
     * Collects each loaded ad and inserts them once the loader reports it is no longer loading.
     */
    private void onNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        mNativeAds.add(unifiedNativeAd);
        if (!adLoader.isLoading()) {
            insertAdsInMenuItems();
        }
    }
}
