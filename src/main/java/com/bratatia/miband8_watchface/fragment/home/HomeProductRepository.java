/*
 * Supplies the home product list from the remote Api and keeps a local table of the same items as
 * an offline cache. One shared instance is created on first use; its constructor reads the cache
 * on a background thread and records a hash of it. getProductAll delivers the server list and
 * rewrites the cache when the server hash differs from the stored one. On any failure it falls
 * back to getProductAllLocal, which reads the cache on a new thread for each call.
 */
package com.bratatia.miband8_watchface.fragment.home;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.bratatia.miband8_watchface.api.Api;
import com.bratatia.miband8_watchface.api.RetrofitService;
import com.bratatia.miband8_watchface.db.Mi7Db;
import com.bratatia.miband8_watchface.db.dao.HomeDao;
import com.bratatia.miband8_watchface.db.table.HomeTable;
import com.bratatia.miband8_watchface.model.Product;
import com.bratatia.miband8_watchface.model.ProductResponse;
import com.bratatia.miband8_watchface.ultils.HashcodeUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class HomeProductRepository {

    /**
     * Process-wide instance; getInstance builds it from the first context it receives.
     */
    private static HomeProductRepository homeProductRepository;
    private final Api mApi;
    private HomeDao mHomeDao;
    private List<HomeTable> homeTables;
    private final List<Product> listProductLocalHome;
    /**
     * Stays 0 until the constructor's thread has hashed a non-empty cache, so a server response
     * that arrives earlier, or finds the cache empty, is compared against 0.
     */
    private int mHashcodeLocalHome;


    static HomeProductRepository getInstance(Context context) {
        if (homeProductRepository == null) {
            homeProductRepository = new HomeProductRepository(context);
        }
        return homeProductRepository;
    }


    private HomeProductRepository(Context context) {
        mApi = RetrofitService.createService(Api.class, context);
        Mi7Db mi7Db = Mi7Db.getDatabase(context);
        listProductLocalHome = new ArrayList<>();
        if (mi7Db != null) {
            mHomeDao = mi7Db.homeDao();
            if (mHomeDao != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        homeTables = mHomeDao.getHomesAll();
                        if (homeTables != null && !homeTables.isEmpty()) {
                            for (HomeTable homeTable : homeTables) {
                                // Rows without a product or with an empty id_album are skipped,
                                // here as in getProductAllLocal.
                                if (homeTable.getProduct() != null && !TextUtils.isEmpty(homeTable.getProduct().id_album)) {
                                    listProductLocalHome.add(homeTable.getProduct());
                                }
                            }
                            mHashcodeLocalHome = HashcodeUtils.getInstance().hashCodeDataHome(listProductLocalHome);
                        }
                    }
                }).start();

            }
        }
    }


    MutableLiveData<List<Product>> getProductAll() {
        MutableLiveData<List<Product>> data = new MutableLiveData<>();
        mApi.getProductAll().enqueue(new Callback<ProductResponse>() {
            @Override
            public void onResponse(Call<ProductResponse> call, Response<ProductResponse> response) {
                if (response.isSuccessful()) {
                    // Retrofit delivers this callback on the main thread, so setValue is used, and
                    // the observer gets the list before the cache is touched.
                    data.setValue(response.body().getProducts());
                    final List<Product> products = response.body().getProducts();
                    int hashcodeWeb = HashcodeUtils.getInstance().hashCodeDataHome(products);

                    // refresh the local cache only when the server data changed
                    if (mHashcodeLocalHome != hashcodeWeb && mHomeDao != null && products != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The table is emptied and then refilled on a worker thread.
                                // Products without a HomeTable or an id_album are not stored.
                                mHomeDao.deleteAll();

                                List<HomeTable> homeTables = new ArrayList<>();
                                for (Product product : products) {
                                    if (product.getHomeTable() != null && !TextUtils.isEmpty(product.getHomeTable().id_album)) {
                                        homeTables.add(product.getHomeTable());
                                    }
                                }

                                if (!homeTables.isEmpty()) {
                                    mHomeDao.insertHomes(homeTables);
                                }
                            }
                        }).start();
                    }
                } else {
                    // An unsuccessful status takes the same fallback as a network error.
                    onFailure(call, null);
                }
            }

            /** A failed request or an error status falls back to the cached list. */
            @Override
            public void onFailure(Call<ProductResponse> call, Throwable t) {
                // Null tells the observer to keep what it already shows, until the cache arrives.
                data.setValue(null);
                getProductAllLocal().observeForever(data::setValue);
            }
        });
        return data;
    }

    /**
     * The DAO query runs on a worker thread, so the result goes out with postValue. Each call
     * posts a new list, so it neither repeats nor races the constructor's read of the cache.
     */
    MutableLiveData<List<Product>> getProductAllLocal() {
        MutableLiveData<List<Product>> data = new MutableLiveData<>();

        new Thread(new Runnable() {
            @Override
            public void run() {
                homeTables = mHomeDao.getHomesAll();
                List<Product> products = new ArrayList<>();
                for (HomeTable homeTable : homeTables) {

                    if (homeTable.getProduct() != null && !TextUtils.isEmpty(homeTable.getProduct().id_album)) {
                        products.add(homeTable.getProduct());
                    }

                }

                data.postValue(products);
            }
        }).start();
        return data;
    }


}
