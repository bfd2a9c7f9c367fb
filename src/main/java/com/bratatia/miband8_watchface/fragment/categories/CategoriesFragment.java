/*
 * Lists category titles in a ListView fed by CategoriesViewModel. The data comes from the server
 * when the device is online and from the local cache when it is not. A tap pushes
 * DetailCategoryFragment with the chosen album id.
 */
package com.bratatia.miband8_watchface.fragment.categories;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.bratatia.miband8_watchface.R;
import com.bratatia.miband8_watchface.base.BaseFragment;
import com.bratatia.miband8_watchface.fragment.detailcategory.DetailCategoryFragment;
import com.bratatia.miband8_watchface.model.Categories;
import com.bratatia.miband8_watchface.ultils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The CATEGORY tab: every category by title; a tap opens its products.
 */
public class CategoriesFragment extends BaseFragment {
    /**
     * Kept parallel to the adapter's rows, so a click position indexes straight into this list.
     */
    private final List<Categories> categories = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView lvCategories;
    private TextView tvNoData;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_categories;
    }

    @Override
    protected void addControl(View view) {
        hideMenu(false);
        lvCategories = view.findViewById(R.id.lvCategories);
        tvNoData = view.findViewById(R.id.tvNoData);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        lvCategories.setAdapter(adapter);
        updateStatusLoading(true);
        // The connection state is read once per view creation. Offline skips the network and reads
        // only the cache.
        boolean isLocal = !CommonUtils.checkConnectInternet(getContext());
        // Observing with the view's lifecycle stops updates once the view is destroyed, even if
        // the fragment lives on in the back stack.
        new ViewModelProvider(this).get(CategoriesViewModel.class).getItems(isLocal).observe(getViewLifecycleOwner(), items -> {
            updateStatusLoading(false);
            // Both lists are cleared together so their indices stay aligned.
            categories.clear();
            adapter.clear();
            // Null arrives when an HTTP error response has no body; the list stays empty and the
            // no-data text is shown.
            if (items != null) {
                categories.addAll(items);
                for (Categories item : items) {
                    adapter.add(item.getTitle());
                }
            }
            tvNoData.setVisibility(categories.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    protected void addEvent(View view) {
        lvCategories.setOnItemClickListener((parent, itemView, position, id) -> {
            Bundle bundle = new Bundle();
            // Passes the album id under the key BUNDLE_ID_CATEGORY.
            bundle.putString("BUNDLE_ID_CATEGORY", categories.get(position).getId_album());
            DetailCategoryFragment fragment = new DetailCategoryFragment();
            fragment.setArguments(bundle);
            // Pushed onto the back stack, so Back returns to this list.
            getParentFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
        });
    }
}
