/*
 * Fetches a category page from the REST API and mirrors it into the local database, keyed by
 * category id and page. A singleton built on the first caller's context holds the API service and
 * the DAO. Network results go straight to the returned LiveData. Meanwhile a background thread
 * compares a hash of the response with the cached rows and replaces that page's rows when they
 * differ. The cache is also read on its own, for offline use and as the fallback when a fetch
 * fails.
 */
package com.bratatia.miband8_watchface.fragment.detailcategory;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.bratatia.miband8_watchface.api.Api;
import com.bratatia.miband8_watchface.api.RetrofitService;
import com.bratatia.miband8_watchface.db.Mi7Db;
import com.bratatia.miband8_watchface.db.dao.ProductDao;
import com.bratatia.miband8_watchface.model.DetailAlbumResponse;
import com.bratatia.miband8_watchface.model.Product;
import com.bratatia.miband8_watchface.ultils.HashcodeUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DetailCategoryRepository {
    /**
     * Created lazily by getInstance and reused for every later call.
     */
    private static DetailCategoryRepository detailCategoryRepository;
    private Api mApi;

    //for local data
    private ProductDao mProductDetailDao;
    /**
     * Hash of the last non-empty cached page read during a save. It is kept across calls and pages
     * and stays 0 until such a read happens.
     */
    private int mHashcodeLocalProductDetail;
    static DetailCategoryRepository getInstance(Context context) {
        if (detailCategoryRepository == null) {
            detailCategoryRepository = new DetailCategoryRepository(context);
        }
        return detailCategoryRepository;
    }

    private DetailCategoryRepository(Context context) {
        mApi = RetrofitService.createService(Api.class, context);

        // mProductDetailDao stays null if getDatabase returns null.
        Mi7Db database = Mi7Db.getDatabase(context);

        if (database != null) {
            mProductDetailDao = database.productDao();

         }
    }

    /**
     * The returned LiveData is filled asynchronously. It gets the response products on success,
     * and null followed by the page's cached products on network failure or an unsuccessful HTTP
     * response.
     */
    MutableLiveData<List<Product>> getDetailCategory(String id,String page) {
        MutableLiveData<List<Product>> data = new MutableLiveData<>();
        mApi.getDetailCategory(id,page,"1").enqueue(new Callback<DetailAlbumResponse>() {
            @Override
            public void onResponse(Call<DetailAlbumResponse> call, Response<DetailAlbumResponse> response) {
                if (response.isSuccessful()) {
                     // Retrofit on Android delivers callbacks on the main thread, where setValue
                     // may be called.
                     data.setValue(response.body().getProducts());
                    //save to local data
                    setupProductDetailLocal(response.body().getProducts(),id,page);
                } else {
                    // A non-2xx response takes the same null-then-cache path as a network failure,
                    // with a null throwable.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<DetailAlbumResponse> call, Throwable t) {
                data.setValue(null);

                //load data local
                getProductDetailLocal(id,page).observeForever(data::setValue);
            }
        });
        return data;
    }

    //save to local data
    private void setupProductDetailLocal(List<Product> responseList,String id,String page) {
        // A null or empty response leaves the cache untouched.
        if (responseList != null && !responseList.isEmpty()) {
            new Thread(() -> {
                List<Product> listProductLocalDetail = mProductDetailDao.getProductsAll(id,page);
                if (listProductLocalDetail != null && !listProductLocalDetail.isEmpty()) {
                    mHashcodeLocalProductDetail = HashcodeUtils.getInstance().hashCodeDataHome(listProductLocalDetail);
                }

                int hashcodeApi = HashcodeUtils.getInstance().hashCodeDataHome(responseList);

                // Rows are rewritten only when the hashes differ; equal hashes skip both the
                // delete and the insert.
                if (mHashcodeLocalProductDetail != hashcodeApi) {
                    if (mProductDetailDao != null) {
                        // Deleting first leaves the page holding only the new rows, and stamping
                        // each row with its page lets later reads by page find it.
                        mProductDetailDao.deleteAll(id,page);

                        for (Product model : responseList) {
                            model.setPage("" + page);
                        }
                        mProductDetailDao.insertProducts(responseList);
                    }
                }
            }).start();
        }
    }

    /**
     * Reads on a background thread, so the result is delivered with postValue. Each read posts
     * the page's own new list. If no rows are cached, nothing is posted and observers are never
     * called.
     */
    MutableLiveData<List<Product>> getProductDetailLocal(String id,String page) {
        MutableLiveData<List<Product>> data = new MutableLiveData<>();
        new Thread(new Runnable() {
           
            @Override
            public void run() {
                List<Product> list = mProductDetailDao.getProductsAll(id,page);

                if (list != null && !list.isEmpty()) {
                    data.postValue(list);
                }
            }
        }).start();
        return data;
    }

}
