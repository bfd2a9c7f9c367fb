/*
 * Lists the products saved in the local download table in the same four-column grid as the filter
 * screen, followed by an "END" row. Pull to refresh reloads the whole list. addControl builds the
 * grid and calls loadData, which observes HistoryModel and replaces the adapter's items in one
 * step, with no paging. Tapping a product follows the same folder-grant path as the filter screen:
 * on Android 10 and later a persisted document tree is needed, and without one the system picker
 * opens and onActivityResult shows the dialog.
 */
package com.bratatia.miband8_watchface.fragment.history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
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

public class HistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private AdapterProduct adapter;
    private HistoryModel historyModel;
    private Product mItem;
    private SharedPreferences sharedPreferences;
    private SwipeRefreshLayout swRefreshLayout;
    private TextView tvNoData;

    @Override
    protected void addControl(View view) {
        RecyclerView rcHistory = view.findViewById(R.id.rcView);
        swRefreshLayout = view.findViewById(R.id.swRefreshLayout);
        sharedPreferences = getActivity().getSharedPreferences("BAOMOI_PREFERENCE_NAME", Context.MODE_PRIVATE);
        int sizeAds = sharedPreferences.getInt("PREFERENCE_SIZE_ABMOB", 0);
        // Kept across view rebuilds like the filter screen's adapter; the tap listener is attached
        // again each time.
        if (adapter == null) {
            adapter = new AdapterProduct(getContext(), sizeAds);
        }
        adapter.setListenerCallBack(new AdapterProduct.ListenerCallBack() {
            @Override
            public void open(Product item) {
                if (getActivity() == null) return;
                mItem = item;
                // The dialog receives a tree on Android 10 and later, and null below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    List<UriPermission> listUri = getContext().getContentResolver()
                            .getPersistedUriPermissions();
                    if (listUri != null && listUri.size() > 0) {
                        // Only the first persisted grant is checked; a missing tree reopens the
                        // picker.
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
        rcHistory.setHasFixedSize(true);
        historyModel = new ViewModelProvider(this).get(HistoryModel.class);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        // Types 0, 2 and 3 span all 4 columns; any other type spans one column.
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
        rcHistory.setLayoutManager(gridLayoutManager);
        rcHistory.setAdapter(adapter);
        // Looked up before loadData so the observer can toggle it, though the observer still
        // checks for null.
        tvNoData = view.findViewById(R.id.tvNoData);
        loadData();
        hideHistoryIcon();
    }

    /**
     * Same picker request as the filter screen: the primary volume, starting in Android/data when
     * that folder exists, with request code 6.
     */
    private void startRequestFile() {
        String temp = Environment.getExternalStorageDirectory() + "/Android/data/";
        String uriPrefix = new File(temp).exists() ? "Android%2Fdata%2F" : "";
        StorageManager sm = (StorageManager) getContext().getSystemService(Context.STORAGE_SERVICE);
        StorageVolume volume = sm.getPrimaryStorageVolume();
        Intent intent = volume.createOpenDocumentTreeIntent();
        Uri uri = intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
        String uriFile = uri.toString().replace("/root/", "/document/") + "%3A" + uriPrefix;
        uri = Uri.parse(uriFile);
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
        startActivityForResult(intent, 6);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result with data is taken as the picked tree; the grant is persisted so later
        // taps skip the picker.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null){
                Uri treeUri = data.getData();
                if (getActivity() == null) return;
                getActivity().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                DocumentFile documentFile = DocumentFile.fromTreeUri(getContext(), treeUri);
                if (documentFile.exists()){
                    CommonUtils.showDialogOpenBrowse(getActivity(), mItem, ((BaseActivity) getActivity()).getmInterstitialAd(), sharedPreferences,  documentFile);
                }
            }

        }
    }

    /**
     * Observes a new LiveData on each call, which the repository fills once from a background
     * thread.
     */
    private void loadData(){
        historyModel.getAll().observe(this, new Observer<List<Product>>() {
            @Override
            public void onChanged(List<Product> products) {
                // An empty history only shows the no-data text; the adapter keeps what it held,
                // which after a refresh is already empty.
                if (products == null || products.isEmpty()){
                    if (tvNoData != null)
                        tvNoData.setVisibility(View.VISIBLE);
                }else {
                    if (adapter != null){
                        adapter.setItems(products);
                        // The marker goes in after setItems, so it is the last row of a non-empty
                        // list.
                        loadItemEnd();
                        adapter.notifyDataSetChanged();
                    }
                    if (tvNoData != null)
                        tvNoData.setVisibility(View.GONE);
                }
                // Stops the spinner in both branches, so a refresh that finds nothing still ends.
                swRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void addEvent(View view) {
        swRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_history;
    }

    /**
     * Clears the list at once, then reloads everything from the database.
     */
    @Override
    public void onRefresh() {
        if (adapter.getItem()!=null){
            adapter.getItem().clear();
        }
        adapter.notifyDataSetChanged();
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Unlike the filter screen there is no flag: each call appends another "END" row, and loadData
     * calls it once per delivered list.
     */
    private void loadItemEnd(){
        Product product = new Product();
        product.setTitle("END");
        adapter.getItem().add(product);
        adapter.notifyItemInserted(adapter.getItem().size() -1);
    }
}
