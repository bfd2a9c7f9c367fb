/*
 * Shows one category's products in a four-column grid. Products arrive in pages of up to 100
 * through DetailCategoryModel, from the network when online and from the local cache otherwise.
 * Scrolling near the end appends a null placeholder row and loads the next page a second later. A
 * page shorter than 100 rows stops paging and appends one END row, and pull-to-refresh clears the
 * list and reloads page 0. Opening a product shows a dialog that, on Android Q and later, needs a
 * folder the user has granted through the system picker.
 */
package com.bratatia.miband8_watchface.fragment.detailcategory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class DetailCategoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final int NUMBER_OF_ADS = 5;

    private DetailCategoryModel detailCategoryModel;

    private RecyclerView rcView;
    /**
     * Package-visible so AdFailedListener can ask whether the loader has finished its batch.
     */
    AdLoader adLoader;
    /**
     * Ads collected by onNativeAdLoaded and placed into the product list by insertAdsInMenuItems.
     */
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    private AdapterProduct adapter;

    /**
     * Last page requested. Page 0 replaces the whole list when its result arrives, while later
     * pages are appended.
     */
    private int page = 0;
    /**
     * Category id sent with each page request. A different id in new arguments clears the rows and
     * resets the page.
     */
    private String id_album_old;

    /**
     * Set when scrolling requests a page and cleared when its result arrives, so further scrolling
     * doesn't request another page meanwhile.
     */
    private boolean isLoading = false;
    /**
     * Set when the last page held fewer than 100 rows; the scroll listener then stops requesting
     * pages.
     */
    private boolean isEmptyData = false;
    /**
     * Set by a short page and consumed by loadItemEnd, so the END row is appended only once.
     */
    private boolean isEnd = false;

    /**
     * Product whose open was last requested, kept so onActivityResult can show its dialog after
     * the folder picker returns.
     */
    private Product mItem;
    private SharedPreferences sharedPreferences;

    private SwipeRefreshLayout swRefreshLayout;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_detail_category;
    }

    /**
     * The adapter, page and category id live on the fragment instance and survive a rebuilt view.
     * Returning to the same category keeps its rows, while a different category clears them.
     */
    @Override
    protected void addControl(View view) {

        hideHistoryIcon();
        Bundle arguments = getArguments();
        if (arguments != null) {
            String id_album = arguments.getString("BUNDLE_ID_CATEGORY", "");
            // Only a change from an earlier non-empty id resets anything; the first call just
            // records the id.
            if (!TextUtils.isEmpty(id_album_old) && !id_album_old.equals(id_album)) {
                if (adapter != null && adapter.getItem() != null) {
                    adapter.getItem().clear();
                }
                page = 0;
            }
            this.id_album_old = id_album;
        }

        rcView = view.findViewById(R.id.rcView);

        swRefreshLayout = view.findViewById(R.id.swRefreshLayout);
        swRefreshLayout.setOnRefreshListener(this);

        sharedPreferences = getActivity().getSharedPreferences("BAOMOI_PREFERENCE_NAME", Context.MODE_PRIVATE);
        // This size reaches the adapter only when it is first created; later stored values don't
        // change an existing adapter.
        int sizeAds = sharedPreferences.getInt("PREFERENCE_SIZE_ABMOB", 0);

        if (adapter == null) {
            adapter = new AdapterProduct(getContext(), sizeAds);
        }

        adapter.setListenerCallBack(new AdapterProduct.ListenerCallBack() {
            @Override
            public void open(Product item) {
                if (getActivity() == null) {
                    return;
                }

                mItem = item;

                // From Android Q on, the first persisted tree permission is reused if its folder
                // still exists. Otherwise the picker is started and the dialog is shown later from
                // onActivityResult. Below Q the dialog gets null instead of a folder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    List<UriPermission> persistedUriPermissions = getContext().getContentResolver().getPersistedUriPermissions();
                    if (persistedUriPermissions != null && persistedUriPermissions.size() > 0) {
                        DocumentFile documentFile = DocumentFile.fromTreeUri(getContext(),
                                persistedUriPermissions.get(0).getUri());
                        if (documentFile != null && documentFile.exists()) {
                            CommonUtils.showDialogOpenBrowse(getActivity(), mItem,
                                    ((BaseActivity) getActivity()).getmInterstitialAd(), sharedPreferences, documentFile);
                        } else {
                            startRequestFile();
                        }
                    } else {
                        startRequestFile();
                    }
                } else {
                    CommonUtils.showDialogOpenBrowse(getActivity(), mItem,
                            ((BaseActivity) getActivity()).getmInterstitialAd(), sharedPreferences, null);
                }
            }
        });

        rcView.setHasFixedSize(true);

        // Scoped to the fragment, so the same model instance is returned across view rebuilds.
        detailCategoryModel = new ViewModelProvider(this).get(DetailCategoryModel.class);

        final int spanCount = 4;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = adapter.getItemViewType(position);
                // view types 0, 2 and 3 take the full row
                switch (viewType) {
                    case 0:
                    case 2:
                    case 3:
                        return spanCount;
                    // Every other view type takes one of the four columns, so four such cells
                    // share a row.
                    default:
                        return 1;
                }
            }
        });

        rcView.setLayoutManager(gridLayoutManager);
        rcView.setAdapter(adapter);

        // A view rebuilt on the kept adapter after a later page keeps its pages, as page 0 alone
        // replaces them.
        if (page == 0) loadData(page);
    }

    /**
     * Opens the system folder picker on the primary volume, starting in Android/data when that
     * directory exists. The volume's initial root URI is turned into a document URI, and the
     * URL-encoded path is appended after an encoded colon. For example, a URI ending in /root/X
     * becomes /document/X%3AAndroid%2Fdata%2F.
     */
    private void startRequestFile() {
        String path = Environment.getExternalStorageDirectory() + "/Android/data/";
        File file = new File(path);
        String startDir = "";
        if (file.exists()) { //check xem có tồn tại thư mục Android/data/ hay không
            startDir = "Android%2Fdata%2F";
        }

        StorageManager sm = (StorageManager) getContext().getSystemService(Context.STORAGE_SERVICE);

        StorageVolume volume = sm.getPrimaryStorageVolume();
        Intent intent = volume.createOpenDocumentTreeIntent();
        Uri uri = intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
        String uriRoot = uri.toString().replace("/root/", "/document/") + "%3A" + startDir;
        Uri requestUri = Uri.parse(uriRoot);
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, requestUri);
        // onActivityResult handles the answer and acts on any OK result that carries data.
        startActivityForResult(intent, 6);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            Uri treeUri = data.getData();
            if (getActivity() == null) {
                return;
            }
            // Persisting the grant makes the folder appear in getPersistedUriPermissions, which
            // open() checks first, so later opens skip the picker.
            getActivity().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            DocumentFile documentFile = DocumentFile.fromTreeUri(getContext(), treeUri);
            if (documentFile.exists()) {
                CommonUtils.showDialogOpenBrowse(getActivity(), mItem, ((BaseActivity) getActivity()).getmInterstitialAd(), sharedPreferences, documentFile);
            }
        }
    }

    /**
     * Requests one page and feeds its result to the adapter. Online, a failed fetch delivers null
     * first and then the cached page, so the observer can run twice. Offline, the cache is read
     * directly, and the observer runs only when rows are cached. Each call observes a new LiveData
     * bound to the fragment's lifecycle.
     */
    private void loadData(int page) {
        if (CommonUtils.checkConnectInternet(getContext())) {
            updateStatusLoading(true);
            detailCategoryModel.getItems(id_album_old, page + "", false).observe(this, new Observer<List<Product>>() {
                @Override
                public void onChanged(@Nullable List<Product> result) {
                    if (result != null) {

                        // Example: a page of 100 rows keeps paging open, while 37 rows or none
                        // closes it.
                        isEmptyData = result.size() == 0 || result.size() < 100;

                        // Later pages are appended; page 0 replaces the whole list. The END row
                        // for an empty or short page is added once, below.
                        if (page > 0) {
                            // The adapter's own list is extended, then the whole list is redrawn.
                            adapter.getItem().addAll(result);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.setItems(result);
                        }

                        if (result.size() < 100) {
                            isEnd = true;
                            loadItemEnd();
                        }
                    }

                    // This runs for a null result too, so a failed fetch still ends the loading
                    // state and the refresh spinner.
                    isLoading = false;
                    loadNativeAds();
                    updateStatusLoading(false);
                    swRefreshLayout.setRefreshing(false);
                }
            });
        } else {
            detailCategoryModel.getItems(id_album_old, page + "", true).observe(this, new Observer<List<Product>>() {
                @Override
                public void onChanged(List<Product> result) {
                    swRefreshLayout.setRefreshing(false);

                    if (result != null) {

                        isEmptyData = result.size() == 0 || result.size() < 100;

                        if (page > 0) {
                            adapter.getItem().addAll(result);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.setItems(result);
                        }

                        if (result.size() < 100) {
                            isEnd = true;
                            loadItemEnd();
                        }
                    }

                    isLoading = false;
                    swRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    protected void addEvent(View view) {
        // Checked on every scroll to decide whether the next page should be fetched.
        rcView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (adapter.getItem() == null || adapter.getItem().size() == 0) {
                    return;
                }

                // GridLayoutManager extends LinearLayoutManager, so this cast holds for the grid
                // set in addControl.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                int visibleCount = linearLayoutManager.getChildCount();
                // Fires when the visible child count plus the last visible position reaches the
                // item count. With 100 items, 12 children shown and last visible position 88, 12 +
                // 88 = 100 triggers a load.
                if (!isLoading && totalItemCount > 0 && (visibleCount + lastVisibleItem) >= totalItemCount
                        && !isEmptyData) {
                    isLoading = true;
                    page = page + 1;

                    // A null row is the loading placeholder and is removed again before the page
                    // is requested.
                    adapter.getItem().add(null);
                    adapter.notifyItemInserted(adapter.getItem().size() - 1);

                    // The no-argument Handler posts to the calling thread's looper, here the main
                    // thread, one second later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A refresh in the meantime has already dropped the placeholder.
                            if (adapter.getItem().size() > 0 && adapter.getItem().get(adapter.getItem().size() - 1) == null) {
                                adapter.getItem().remove(adapter.getItem().size() - 1);
                                // After the removal, the size equals the placeholder's old
                                // position.
                                adapter.notifyItemRemoved(adapter.getItem().size());

                                // The page number was already incremented when the placeholder was
                                // added.
                                loadData(page);
                            }
                        }
                    }, 1000);
                } else {
                    // Otherwise an END row still pending from a short page is appended;
                    // loadItemEnd does nothing when none is pending.
                    loadItemEnd();
                }
            }
        });
    }

    /**
     * Clears the rows and the pending end state, then reloads page 0, whose result replaces the
     * list.
     */
    @Override
    public void onRefresh() {
        if (adapter.getItem() != null) {
            adapter.getItem().clear();
        }
        adapter.notifyDataSetChanged();
        page = 0;
        isEnd = false;

        loadData(0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Appends a product titled END as the last row and clears the flag, so repeated calls from
     * scrolling add it only once per short page.
     */
    private void loadItemEnd() {
        if (isEnd) {
            isEnd = false;

            Product product = new Product();
            product.setTitle("END");
            adapter.getItem().add(product);
            adapter.notifyItemInserted(adapter.getItem().size() - 1);
        }
    }

  /**
   * Pairs the n-th collected ad with the n-th position from getIndexShowAdsList for the current
   * row count; surplus ads or positions are ignored. All positions are computed before any insert,
   * so each insert shifts the rows after it, including later chosen positions, by one.
   */
  final void insertAdsInMenuItems() {
    if (adapter.getItem() == null) {
      return;
    }

    if(mNativeAds.size() <= 0){
        return;
    }
  
    List<Integer> listIndex=  getIndexShowAdsList(adapter.getItem().size(),4);
        int index = 0;
    if(listIndex.size()>0){
      for (UnifiedNativeAd ad : mNativeAds) {
        if(index>=listIndex.size()){
          break;
        }
          adapter.getItem().add(  listIndex.get(index++), ad);
      }
    }
}

/**
 * Returns ad positions below size: block*2 first, then each position (block*10)+1 past the
 * previous one. With block 4 and size 100 it yields 8, then 8+41=49, then 49+41=90, while 131 is
 * past the end. A size of 0 or less yields an empty list.
 */
private List<Integer> getIndexShowAdsList(int size, int block) {
    if(size<0){
        return new ArrayList<>();
    }
    List<Integer> integerList = new ArrayList<>();
    int index = 0;
    int last = 0;
    while (index < size) {
        if (index == last + ((block * 10) + 1) || index == block * 2) {
            last = index;
            integerList.add(last);
        }
        index++;
    }
    return integerList;
}

    private void loadNativeAds() {
    }

    /**
     * Each ad is stored, and the collected ads are inserted only when the loader reports no load
     * still in progress.
     */
    private void onNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        mNativeAds.add(unifiedNativeAd);
        if (!adLoader.isLoading()) {
            insertAdsInMenuItems();
        }
    }
}
