/*
 * Shows the home list of products in a four-column grid, filled through HomeProductViewModel from
 * the network when a connection is found and from the local cache otherwise. addControl wires the
 * views, the adapter and its open callback, then loads page 0. addEvent adds the scroll listener
 * that shows a loading row and then asks for the next page; that request only marks the list as
 * ended, so an END row is appended. onRefresh clears everything and loads page 0 again. Opening an
 * item shows the browse dialog; on Android 10 and later it first needs a persisted document-tree
 * permission, and without one it launches the folder picker, whose result arrives in
 * onActivityResult.
 */
package com.bratatia.miband8_watchface.fragment.home;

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
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.Observer;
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

public class HomeProductFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created only when null, so a view rebuilt for the same fragment instance reuses the adapter
     * and the items it holds.
     */
    private AdapterProduct adapter;
    private SwipeRefreshLayout swRefreshLayout;
    /**
     * Page index raised by the scroll listener; only page 0 fetches data, and any later page just
     * sets isEnd.
     */
    private int page = 0;
    private HomeProductViewModel homeViewModel;
    private RecyclerView rcView;
    /**
     * Set when the scroll listener starts a load and cleared only by the observer of a page-0
     * result, so at most one page request is pending at a time.
     */
    private boolean isLoading = false;
    private boolean isEmptyData = false;
    /**
     * Set when a page beyond 0 is requested; loadItemEnd consumes it to append a single END row.
     */
    private boolean isEnd = false;
    private SharedPreferences sharedPreferences;
    /**
     * Item the user last opened, kept so the dialog can still be shown for it once the folder
     * picker returns in onActivityResult.
     */
    private Product mItem;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_home_product;
    }


    @Override
    protected void addControl(View view) {
        hideMenu(false);
        rcView = view.findViewById(R.id.rcView);
        swRefreshLayout = view.findViewById(R.id.swRefreshLayout);
        swRefreshLayout.setOnRefreshListener(this);

        sharedPreferences = getActivity().getSharedPreferences("BAOMOI_PREFERENCE_NAME", Context.MODE_PRIVATE);
        // Count handed to the adapter; it is 0 when the preference was never written.
        int size = sharedPreferences.getInt("PREFERENCE_SIZE_ABMOB", 0);
        if (adapter == null) {
            adapter = new AdapterProduct(getContext(), size);
        }
        adapter.setListenerCallBack(new AdapterProduct.ListenerCallBack() {
            @Override
            public void open(Product item) {
                if (getActivity() == null) return;
                mItem = item;
                // On Android 10 and later the dialog needs a tree the app holds persisted access
                // to. Only the first persisted permission is tried, and a missing or vanished tree
                // sends the user to the picker.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    List<UriPermission> persistedUriPermissions = getContext().getContentResolver().getPersistedUriPermissions();
                    if (persistedUriPermissions != null && persistedUriPermissions.size() > 0) {
                        DocumentFile pickedDir = DocumentFile.fromTreeUri(getContext(), persistedUriPermissions.get(0).getUri());
                        if (pickedDir != null && pickedDir.exists()) {
                            CommonUtils.showDialogOpenBrowse(getActivity(), mItem, ((BaseActivity) getActivity()).getmInterstitialAd(), sharedPreferences, pickedDir);
                        } else {
                            startRequestFile();
                        }
                    } else {
                        startRequestFile();
                    }
                } else {
                    // Older versions open the dialog with no tree.
                    CommonUtils.showDialogOpenBrowse(getActivity(), mItem, ((BaseActivity) getActivity()).getmInterstitialAd(), sharedPreferences, null);
                }
            }
        });
        rcView.setHasFixedSize(true);
        homeViewModel = new ViewModelProvider(this).get(HomeProductViewModel.class);
        // Four columns, so ordinary items fill one cell each and four of them share a row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view types 0, 2 and 3 take the full row
                switch (adapter.getItemViewType(position)) {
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
        // Page 0 is loaded as soon as the view is set up. A view rebuilt on the kept adapter after
        // a later page keeps its items, as page 0 alone replaces them.
        if (page == 0) loadData(page);

    }

    /**
     * Only reached on Android 10 and later, where createOpenDocumentTreeIntent exists; it builds
     * the picker intent for the primary volume and moves its starting folder.
     */
    private void startRequestFile() {
        String initPath = Environment.getExternalStorageDirectory() + "/Android/data/";
        StringBuilder initUri = new StringBuilder();
        // The Android/data part is appended only when that directory exists; otherwise the picker
        // starts at the volume root.
        if (new File(initPath).exists()) {
            initUri.append("Android%2Fdata%2F");
        }

        StorageManager sm = (StorageManager) getContext().getSystemService(Context.STORAGE_SERVICE);
        StorageVolume sv = sm.getPrimaryStorageVolume();
        Intent intent = sv.createOpenDocumentTreeIntent();
        Uri uri = intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);

        // point the document picker at Android/data on the primary volume
        String scheme = uri.toString();
        scheme = scheme.replace("/root/", "/document/");
        // %3A is the encoded colon that separates the volume id from the path in a document id,
        // and %2F encodes each slash, so the id reads as the volume, a colon, then Android/data/.
        scheme += "%3A" + initUri;

        uri = Uri.parse(scheme);

        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
        startActivityForResult(intent, 6);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        if (resultCode == Activity.RESULT_OK && resultData != null) {
            Uri treeUri = resultData.getData();
            if (getActivity() != null) {
                // Persisting the grant lets the next open() find this tree in
                // getPersistedUriPermissions instead of asking again.
                getActivity().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                DocumentFile pickedDir = DocumentFile.fromTreeUri(getContext(), treeUri);
                if (pickedDir.exists()) {
                    CommonUtils.showDialogOpenBrowse(getActivity(), mItem, ((BaseActivity) getActivity()).getmInterstitialAd(), sharedPreferences, pickedDir);
                }
            }
        }
    }

    /**
     * Uses the network when connected and the local cache otherwise. Either way only page 0 loads;
     * a later page returns at once after setting isEnd and leaves isLoading set.
     */
    private void loadData(final int page) {
        if (CommonUtils.checkConnectInternet(getContext())) {
            if (page > 0) {
                isEnd = true;
                return;
            }
            updateStatusLoading(true);
            // Each call observes a new LiveData from the repository, tied to this fragment's
            // lifecycle.
            homeViewModel.getItems(false).observe(this, new Observer<List<Product>>() {
                @Override
                public void onChanged(List<Product> reponse) {
                    updateStatusLoading(false);
                    swRefreshLayout.setRefreshing(false);
                    // A null value, sent by the repository while it falls back to the cache,
                    // leaves the current items in place.
                    if (reponse != null) {
                        adapter.setItems(reponse);
                    }
                    isLoading = false;
                    loadNativeAds();
                }
            });
        } else {
            if (page > 0) {
                isEnd = true;
                return;
            }
            updateStatusLoading(true);
            homeViewModel.getItems(true).observe(this, new Observer<List<Product>>() {
                @Override
                public void onChanged(List<Product> reponse) {
                    updateStatusLoading(false);
                    swRefreshLayout.setRefreshing(false);
                    // An empty cache means nothing can be shown offline, so the internet dialog is
                    // raised instead.
                    if (reponse != null && !reponse.isEmpty()) {
                        adapter.setItems(reponse);
                    } else {
                        CommonUtils.showDiaLogInternet(getActivity(), false);
                    }
                    isLoading = false;
                }
            });
        }
    }

    @Override
    protected void addEvent(View view) {

        rcView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With no items yet the first load has not arrived, so paging and the END row
                // wait.
                if (adapter.getItem() == null || adapter.getItem().size() == 0) return;
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                final int totalItem = layoutManager.getItemCount();
                final int lastVisibleItemPos = layoutManager.findLastVisibleItemPosition();
                final int sumItemShow = layoutManager.getChildCount();
                // Fires near the bottom: with 20 items, 8 children on screen and the last visible
                // at position 12, 8 + 12 >= 20, so the next page is requested.
                if (!isLoading && totalItem > 0 && (sumItemShow + lastVisibleItemPos) >= totalItem && !isEmptyData) {
                    isLoading = true;
                    HomeProductFragment.this.page = page + 1;
                    // A null entry is the loading row; the delayed runnable removes it only if the
                    // last entry is still null.
                    adapter.getItem().add(null);
                    adapter.notifyItemInserted(adapter.getItem().size() - 1);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A refresh in the meantime has already dropped the loading row.
                            if (adapter.getItem().size() > 0 && adapter.getItem().get(adapter.getItem().size() - 1) == null) {
                                adapter.getItem().remove(adapter.getItem().size() - 1);
                                adapter.notifyItemRemoved(adapter.getItem().size());
                                loadData(HomeProductFragment.this.page);
                            }
                        }
                    }, 1000);
                } else {
                    // Runs on every other scroll event and does nothing unless a later page was
                    // requested.
                    loadItemEnd();
                }
            }
        });
    }


    @Override
    public void onRefresh() {
        // Clearing also drops any loading row or END row, and resetting page and isEnd lets paging
        // start over.
        if (adapter.getItem() != null) adapter.getItem().clear();
        adapter.notifyDataSetChanged();
        page = 0;
        isEnd = false;
        loadData(this.page);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadItemEnd() {
        // Clearing the flag first keeps a stream of scroll events from appending more than one END
        // row.
        if (isEnd) {
            isEnd = false;
            Product product = new Product();
            product.setTitle("END");
            adapter.getItem().add(product);
            adapter.notifyItemInserted(adapter.getItem().size() - 1);
        }
    }

    private static final int NUMBER_OF_ADS = 5;
    AdLoader adLoader;
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();

    private void loadNativeAds() {
    }

    /**
     * Inserts the stored ads one by one at the positions from getIndexShowAdsList and stops when
     * ads or positions run out. Each position is applied to the list that already holds the ads
     * inserted before it.
     */
    final void insertAdsInMenuItems() {
        if (adapter.getItem() != null) {
            if (mNativeAds.size() <= 0) {
                return;
            }
            List<Integer> indexShowAds = getIndexShowAdsList(adapter.getItem().size(), 4);
            int offset = 0;
            if (indexShowAds.size() > 0) {
                for (UnifiedNativeAd ad : mNativeAds) {
                    if (offset >= indexShowAds.size()) {
                        return;
                    }
                    adapter.getItem().add(indexShowAds.get(offset), ad);
                    offset = offset + 1;
                }

            }
        }
    }

    // positions in the list where native ads are inserted
    private List<Integer> getIndexShowAdsList(int listSize, int distance) {
        if (listSize < 0) return new ArrayList<>();
        List<Integer> indexList = new ArrayList<>();
        int ignoreIndex = 0;
        // The first position is 2 * distance, and each next one lies 10 * distance + 1 past the
        // previous. With distance 4 and 60 items this gives 8, then 8 + 41 = 49, so the result is
        // [8, 49].
        for (int i = 0; i < listSize; i++) {
            if (i == 10 * distance + 1 + ignoreIndex || i == 2 * distance) {
                indexList.add(i);
                ignoreIndex = i;
            }
        }
        return indexList;
    }

    /**
     * Queues the ad and inserts the whole batch only once the loader reports it has stopped
     * loading.
     */
    private void addNativeAd(UnifiedNativeAd unifiedNativeAd) {
        mNativeAds.add(unifiedNativeAd);
        if (!adLoader.isLoading()) {
            insertAdsInMenuItems();
        }
    }
}
