/*
 * Backs the product grid with one mixed list. getItemViewType reads the object class at each
 * position: null is 0, a UnifiedNativeAd is 2, a Product titled "END" is 3, and any other Product
 * is 1. onBindViewHolder uses the same rule to choose its cast. setItems loads only products.
 * Loading, ad and end rows go in through the live list that getItem returns, and the caller then
 * raises the change notification.
 */
package com.bratatia.miband8_watchface.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.bratatia.miband8_watchface.R;
import com.bratatia.miband8_watchface.model.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of every list screen. Rows are products (type 1), the loading row null (type 0), native
 * ads (type 2) and the "END" product (type 3).
 */
public class AdapterProduct extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final int sizeAdmob;
    private List<Object> items = new ArrayList<>();
    /**
     * Stays null until setListenerCallBack runs; clicks are ignored until then.
     */
    private ListenerCallBack listenerCallBack;

    public AdapterProduct(Context context, int sizeAdmob) {
        this.context = context;
        this.sizeAdmob = sizeAdmob;
    }

    public interface ListenerCallBack {
        void open(Product item);
    }

    public void setListenerCallBack(ListenerCallBack listenerCallBack) {
        this.listenerCallBack = listenerCallBack;
    }

    /**
     * Returns the backing list itself, so edits here change the rows directly and need a notify
     * call afterwards.
     */
    public List<Object> getItem() {
        return items;
    }

    public void setItems(List<Product> products) {
        // Copies the list, so later changes to the caller's list don't reach the adapter.
        items = new ArrayList<>(products);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item == null) return 0;
        if (item instanceof UnifiedNativeAd) return 2;
        // Any other non-null row is cast to Product, so the list may only hold null, ads and
        // products.
        if ("END".equals(((Product) item).getTitle())) return 3;
        return 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 2 and 3 both inflate item_end. Binding casts its root to TextView, so that
        // layout's root must be a TextView.
        int layout = viewType == 1 ? R.layout.item_product : viewType == 0 ? R.layout.item_loading : R.layout.item_end;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            Product product = (Product) items.get(position);
            ((TextView) holder.itemView.findViewById(R.id.tvTitle)).setText(product.getTitle());
            Glide.with(context).load(product.getLink_thumb()).into((ImageView) holder.itemView.findViewById(R.id.imgProduct));
            // The listener is set again on every bind and captures this position's product, so a
            // recycled holder opens the item it now shows.
            holder.itemView.setOnClickListener(v -> {
                if (listenerCallBack != null) listenerCallBack.open(product);
            });
        } else if (viewType == 2) {
            ((TextView) holder.itemView).setText(((UnifiedNativeAd) items.get(position)).getHeadline());
        } else if (viewType == 3) {
            ((TextView) holder.itemView).setText(R.string.mes_end);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
