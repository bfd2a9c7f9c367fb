/*
 * Shows one tag's products for one language as a paged grid that loads more as the user scrolls,
 * and reloads from page 0 on pull to refresh. addControl reads the tag and language arguments,
 * builds a four-column grid and asks FilterModel for page 0. The scroll listener set in addEvent
 * appends a null loading row, waits one second, then requests the next page, and loadData merges
 * each result into the adapter. A page of fewer than 100 products ends paging and adds a row
 * titled "END". On Android 10 and later, tapping a product needs a document tree the app holds a
 * persisted grant on; without one, the system folder picker opens and onActivityResult shows the
 * dialog once a grant comes back.
 */
package com.bratatia.miband8_watchface.fragment.filter;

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
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bratatia.miband8_watchface.R;
import com.bratatia.miband8_watchface.adapter.AdapterProduct;
import com.bratatia.miband8_watchface.base.BaseActivity;
import com.bratatia.miband8_watchface.base.BaseFragment;
import com.bratatia.miband8_watchface.model.Product;
import com.bratatia.miband8_watchface.ultils.CommonUtils;

import java.io.File;
import java.util.List;

public class FilterFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * True from the moment a next-page load is scheduled until its result arrives, so the scroll
     * listener schedules only one load at a time.
     */
    private boolean isLoading = false;
    private SwipeRefreshLayout swRefreshLayout;
    /**
     * Bundle keys under which newInstance stores the tag and language ids and addControl reads
     * them back.
     */
    private static String ARG_TAG_ID = "TAG_ID";
    private static String ARG_TAG_LANGUAGE = "TAG_LANGUAGE";
    private String tagId;
    private String languageId;
    private FilterModel filterModel;
    /**
     * Last value given to updateParam, handed back to it on each pull to refresh.
     */
    private String param;
    private AdapterProduct adapter;
    /**
     * Product last tapped, kept so onActivityResult can open it after the folder picker returns.
     */
    private Product mItem;
    private SharedPreferences sharedPreferences;
    private RecyclerView rcView;
    /**
     * Set when a short page arrives; loadItemEnd clears it as it adds the single "END" row.
     */
    private boolean isEnd = false;
    private TextView tvNodata;
    /**
     * True after a page of fewer than 100 products, which stops the scroll listener from asking
     * for more pages.
     */
    private boolean isEmptyData = false;
    /**
     * Last page requested, sent to the repository as a string; page 0 replaces the list and any
     * higher page appends to it.
     */
    private int page = 0;

    public FilterFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both ids in the arguments bundle, so they survive the framework recreating the
     * fragment through the empty constructor.
     */
    public static FilterFragment newInstance(String tagId, String languageId) {
        FilterFragment fragment = new FilterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TAG_ID, tagId);
        args.putString(ARG_TAG_LANGUAGE, languageId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void addControl(View view) {
        if (getArguments() != null) {
            tagId = getArguments().getString(ARG_TAG_ID);
            languageId = getArguments().getString(ARG_TAG_LANGUAGE);
        }
        rcView = view.findViewById(R.id.rcView);
        swRefreshLayout = view.findViewById(R.id.swRefreshLayout);
        tvNodata = view.findViewById(R.id.tvNodata);
        swRefreshLayout.setOnRefreshListener(this);
        // The int stored under this key is passed to the adapter unchanged, or 0 when it was never
        // saved.
        sharedPreferences = getActivity().getSharedPreferences("BAOMOI_PREFERENCE_NAME", Context.MODE_PRIVATE);
        int sizeAds = sharedPreferences.getInt("PREFERENCE_SIZE_ABMOB", 0);
        // The adapter is reused when the view is rebuilt, so its list survives; the listener below
        // is attached again each time.
        if (adapter == null) {
            adapter = new AdapterProduct(getContext(), sizeAds);
        }
        adapter.setListenerCallBack(new AdapterProduct.ListenerCallBack() {
            @Override
            public void open(Product item) {
                if (getActivity() == null) return;
                mItem = item;
                // From Android 10 the dialog gets a document tree; below that it gets null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    List<UriPermission> listUri = getContext().getContentResolver()
                            .getPersistedUriPermissions();
                    if (listUri != null && listUri.size() > 0) {
                        // Only the first persisted grant is tried; a tree that no longer exists
                        // sends the user back to the picker.
                        Uri activeTreeUri = listUri.get(0).getUri();
                        DocumentFile documentFile = DocumentFile.fromTreeUri(getContext(), activeTreeUri);
                        if (documentFile != null && documentFile.exists()) {
                            CommonUtils.showDialogOpenBrowse(getActivity(), mItem, ((BaseActivity) getActivity()).getmInterstitialAd(), sharedPreferences, documentFile);
                        } else {
                            startRequestFile();
                        }
                    } else {
                        startRequestFile();
                    }
                } else {
                    CommonUtils.showDialogOpenBrowse(getActivity(), mItem, ((BaseActivity) getActivity()).getmInterstitialAd(), sharedPreferences, null);
                }
            }
        });
        rcView.setHasFixedSize(true);
        filterModel = new ViewModelProvider(this).get(FilterModel.class);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        // View types 0, 2 and 3 take all 4 columns and any other type takes 1, which gives four
        // products per row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewtype = adapter.getItemViewType(position);
                if (viewtype == 0 || viewtype == 2 || viewtype == 3) {
                    return 4;
                } else {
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
     * Opens the system folder picker on the primary volume, starting inside Android/data when that
     * folder exists; the result comes back to onActivityResult with request code 6.
     */
    private void startRequestFile() {
        String temp = Environment.getExternalStorageDirectory() + "/Android/data/";
        String uriPrefix = new File(temp).exists() ? "Android%2Fdata%2F" : "";
        StorageManager sm = (StorageManager) getContext().getSystemService(Context.STORAGE_SERVICE);
        StorageVolume volume = sm.getPrimaryStorageVolume();
        Intent intent = volume.createOpenDocumentTreeIntent();
        Uri uri = intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
        // Turns the volume's root URI into a document URI and appends "%3A" plus the encoded
        // folder, so a ".../root/primary" URI becomes ".../document/primary%3AAndroid%2Fdata%2F".
        String uriFile = uri.toString().replace("/root/", "/document/") + "%3A" + uriPrefix;
        uri = Uri.parse(uriFile);
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
        startActivityForResult(intent, 6);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data != null){
                Uri treeUri = data.getData();
                if (getActivity() == null) return;
                // Persisting read and write access keeps the grant across restarts, so the next
                // tap finds it in getPersistedUriPermissions and skips the picker.
                getActivity().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                DocumentFile documentFile = DocumentFile.fromTreeUri(getContext(), treeUri);
                if (documentFile.exists()){
                    CommonUtils.showDialogOpenBrowse(getActivity(), mItem, ((BaseActivity) getActivity()).getmInterstitialAd(), sharedPreferences,  documentFile);
                }
            }

        }
    }

    /**
     * Each call observes a new LiveData tied to this fragment's lifecycle, so the result is
     * applied only while the fragment is started.
     */
    private void loadData(int page) {
        filterModel.getArrProductFilter(tagId, languageId, page + "").observe(this, new Observer<List<Product>>() {
            @Override
            public void onChanged(List<Product> arrProduct) {
                if (arrProduct != null) {
                    // Any size below 100 counts as the last page: 37 products set isEmptyData and
                    // stop paging, while exactly 100 leave it false so the next scroll asks for
                    // another page.
                    isEmptyData = arrProduct.size() == 0 || arrProduct.size() < 100;
                    // This is the loadData argument captured by the observer, not the field, so
                    // the merge matches the page that was requested.
                    if (page > 0) {
                        adapter.getItem().addAll(arrProduct);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.setItems(arrProduct);
                    }
                    // Adds the "END" marker row once the last page has arrived, empty or short.
                    if (arrProduct.size() < 100) {
                        isEnd = true;
                        loadItemEnd();
                    }
                }
                // Nothing shown, or a first item titled "END", means only the marker is shown. A
                // later page that is empty or fails keeps the earlier pages.
                if (adapter.getItem().isEmpty() || "END".equals(((Product) adapter.getItem().get(0)).title)){
                    tvNodata.setVisibility(View.VISIBLE);
                } else {
                    tvNodata.setVisibility(View.GONE);
                }
                // Cleared whether the page arrived or failed with null, so the next scroll can
                // retry.
                isLoading = false;
                updateStatusLoading(false);
                swRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void addEvent(View view) {
        rcView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // There is nothing to page before the first page has arrived.
                if (adapter.getItem() == null || adapter.getItem().size() == 0) {
                    return;
                }
                // GridLayoutManager extends LinearLayoutManager, so the cast holds for the layout
                // set in addControl.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                int visibleThreshold = linearLayoutManager.getChildCount();
                // Loads when the last visible position plus the number of attached children
                // reaches the item count; with 100 items and 12 children, reaching position 88
                // triggers page 1.
                if (!isLoading && totalItemCount > 0 && lastVisibleItem + visibleThreshold >= totalItemCount && !isEmptyData) {
                    isLoading = true;
                    page++;
                    // A null entry is the loading row; it is removed before the request goes out.
                    adapter.getItem().add(null);
                    adapter.notifyItemInserted(adapter.getItem().size() - 1);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // A refresh in the meantime has already cleared the loading row.
                            if (adapter.getItem().isEmpty() || adapter.getItem().get(adapter.getItem().size() - 1) != null) return;
                            adapter.getItem().remove(adapter.getItem().size() - 1);
                            // After the removal, the old last index equals the new size, so this
                            // notifies the removed row's position.
                            adapter.notifyItemRemoved(adapter.getItem().size());
                            loadData(page);
                        }
                    }, 1000);
                } else {
                    // Adds the end marker only when a short page has set isEnd and the marker has
                    // not yet been added.
                    loadItemEnd();
                }
            }
        });
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_filter;
    }

    @Override
    public void onRefresh() {
        // Resends the last param, which clears the list and reloads from page 0.
        updateParam(param);
    }

    /**
     * Appends one product titled "END" at the bottom and clears isEnd, so repeated calls add it
     * only once per short page.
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
     * Clears the adapter and the paging state before asking for page 0, so the result replaces the
     * list rather than appending to it.
     */
    public void updateParam(String param) {
        this.param = param;
        if (adapter.getItem() != null) {
            adapter.getItem().clear();
        }
        adapter.notifyDataSetChanged();
        page = 0;
        isEnd = false;
        loadData(0);
    }
}
