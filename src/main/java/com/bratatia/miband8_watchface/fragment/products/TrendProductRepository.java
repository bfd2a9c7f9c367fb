/*
 * Supplies the trending product list from the network API and keeps a copy in a local table for
 * offline use. One shared instance is created on first use; its constructor reads the cached rows
 * on a background thread and records a hash of them. A successful response is delivered first, and
 * when its hash differs from that recorded hash the whole table is replaced on another thread. A
 * failed request delivers null and then the cached list, which is also what offline loads return.
 */
package com.bratatia.miband8_watchface.fragment.products;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.bratatia.miband8_watchface.api.Api;
import com.bratatia.miband8_watchface.api.RetrofitService;
import com.bratatia.miband8_watchface.db.Mi7Db;
import com.bratatia.miband8_watchface.db.dao.TrendingDao;
import com.bratatia.miband8_watchface.db.table.TrendTable;
import com.bratatia.miband8_watchface.model.Product;
import com.bratatia.miband8_watchface.ultils.HashcodeUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class TrendProductRepository {

    /**
     * Created on the first getInstance call; later calls return it and ignore their context.
     */
    private static TrendProductRepository trendProductRepository;
    private Api mApi;
    private TrendingDao mTrendingDao;
    /**
     * Rows last read from the table; the constructor and getTrendingLocal both overwrite it.
     */
    private List<TrendTable> trendTables;
    /**
     * Hash of the products cached at construction; stays 0 when the cache is empty or has not been
     * read yet.
     */
    private int mHashcodeLocalTrend;
    /**
     * Products cached at construction, used only to compute mHashcodeLocalTrend.
     */
    private List<Product> listProductLocalTrending;

    static TrendProductRepository getInstance(Context context){
        if (trendProductRepository == null){
            trendProductRepository = new TrendProductRepository(context);
        }
        return trendProductRepository;
    }

    private TrendProductRepository(Context context){
        mApi = RetrofitService.createService(Api.class, context);
        Mi7Db db = Mi7Db.getDatabase(context);
        listProductLocalTrending = new ArrayList<>();
        if (db != null){
            mTrendingDao = db.trendingDao();
            if (mTrendingDao != null){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        trendTables = mTrendingDao.getTrendsAll();
                        if (trendTables != null && !trendTables.isEmpty()) {
                            for (TrendTable trendTable : trendTables){
                                // Rows with no product or an empty id_album are skipped, here and
                                // in getTrendingLocal alike.
                                if (trendTable.getProduct() != null && !TextUtils.isEmpty(trendTable.getProduct().id_album))
                                    listProductLocalTrending.add(trendTable.getProduct());
                            }

                            mHashcodeLocalTrend = HashcodeUtils.getInstance().hashCodeDataTrending(listProductLocalTrending);
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Returns a new LiveData for each call. A failed request or a non-successful HTTP response
     * sets null, then the cached list.
     */
    MutableLiveData<List<Product>> getTrending(){
        MutableLiveData<List<Product>> data = new MutableLiveData<>();
        mApi.getTrending().enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                if (!response.isSuccessful()){
                    // A non-successful HTTP status takes the same path as a network failure, with
                    // no Throwable.
                    onFailure(call, null);
                    return;
                }
                data.setValue(response.body());
                // The cache is updated only after the fresh list has been delivered.
                setupTrendingLocal(response.body());
            }

            @Override
            public void onFailure(Call<List<Product>> call, Throwable t) {
                data.setValue(null);
                // observeForever forwards the cached list into the returned LiveData, so the
                // caller sees null and then the cache.
                getTrendingLocal().observeForever(data::setValue);
            }
        });
        return data;
    }

    private void setupTrendingLocal(final List<Product> products){
        if (products != null && !products.isEmpty()){
            int hashcode = HashcodeUtils.getInstance().hashCodeDataTrending(products);
            // Rewriting is skipped when the new list hashes the same as the cache read at
            // construction.
            if (mHashcodeLocalTrend != hashcode){
                if (mTrendingDao != null){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Deleting then inserting replaces the table contents; products whose
                            // trend row is missing or lacks id_album are not stored.
                            mTrendingDao.deleteAll();
                            List<TrendTable> tables = new ArrayList<>();
                            for (Product item : products){
                                if (item.getTrendTable() != null && !TextUtils.isEmpty(item.getTrendTable().id_album))
                                    tables.add(item.getTrendTable());
                            }
                            if (!tables.isEmpty())
                                mTrendingDao.insertTrends(tables);
                        }
                    }).start();

                }
            }
        }
    }

    /**
     * The Room query runs off the main thread, so the result is delivered with postValue. Each
     * call posts a new list, so it neither changes a list already posted nor races the
     * constructor's read of the cache.
     */
    MutableLiveData<List<Product>> getTrendingLocal(){
        MutableLiveData<List<Product>> data = new MutableLiveData<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                trendTables = mTrendingDao.getTrendsAll();
                List<Product> products = new ArrayList<>();
                for (TrendTable trendTable : trendTables){
                    if (trendTable.getProduct() != null && !TextUtils.isEmpty(trendTable.getProduct().id_album))
                        products.add(trendTable.getProduct());
                }
                data.postValue(products);
            }
        }).start();
        return data;
    }
}
