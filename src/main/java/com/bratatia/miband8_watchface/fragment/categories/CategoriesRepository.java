/*
 * Holds one shared instance that fetches categories through Retrofit and caches them in Room. The
 * constructor hashes the cached rows on a background thread. getCategoriesAll delivers the
 * server's list first. When a successful, non-null list hashes differently from the cached one, it
 * rewrites the cache on a new thread. A failed call falls back to the cached rows.
 * getCategoriesAllLocal skips the network entirely. Every call returns a new LiveData.
 */
package com.bratatia.miband8_watchface.fragment.categories;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.bratatia.miband8_watchface.api.Api;
import com.bratatia.miband8_watchface.api.RetrofitService;
import com.bratatia.miband8_watchface.db.Mi7Db;
import com.bratatia.miband8_watchface.db.dao.CategoriesDao;
import com.bratatia.miband8_watchface.model.Categories;
import com.bratatia.miband8_watchface.ultils.HashcodeUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Process-wide singleton, in the manner of HomeProductRepository: the category list from the API,
 * cached through CategoriesDao and rewritten only when its hash changes.
 */
class CategoriesRepository {
    private static CategoriesRepository categoriesRepository;
    private final Api mApi;
    private final CategoriesDao mCategoriesDao;
    /**
     * The hash of the list last stored or read from the cache. It holds 0 until the constructor's
     * thread sets it.
     */
    private int mHashcodeLocalCategory;

    static CategoriesRepository getInstance(Context context) {
        if (categoriesRepository == null) {
            categoriesRepository = new CategoriesRepository(context);
        }
        return categoriesRepository;
    }

    private CategoriesRepository(Context context) {
        mApi = RetrofitService.createService(Api.class, context);
        mCategoriesDao = Mi7Db.getDatabase(context).categoriesDao();
        // Room rejects queries on the main thread by default, so the first read runs on its own
        // thread.
        new Thread(() -> mHashcodeLocalCategory = HashcodeUtils.getInstance().hashCodeDataCategory(mCategoriesDao.getCategoriesAll())).start();
    }

    MutableLiveData<List<Categories>> getCategoriesAll() {
        MutableLiveData<List<Categories>> data = new MutableLiveData<>();
        mApi.getCategoriesAll().enqueue(new Callback<List<Categories>>() {
            @Override
            public void onResponse(Call<List<Categories>> call, Response<List<Categories>> response) {
                List<Categories> categories = response.body();
                // The body is delivered before the checks below, so an unsuccessful response still
                // sends null to observers.
                data.setValue(categories);
                int hashcodeWeb = HashcodeUtils.getInstance().hashCodeDataCategory(categories);
                // refresh the local cache only when the server data changed
                if (response.isSuccessful() && categories != null && mHashcodeLocalCategory != hashcodeWeb) {
                    mHashcodeLocalCategory = hashcodeWeb;
                    // Delete and insert run in sequence on one thread, so the cache ends up
                    // holding exactly the new list.
                    new Thread(() -> {
                        mCategoriesDao.deleteAll();
                        mCategoriesDao.insertCategories(categories);
                    }).start();
                }
            }

            @Override
            public void onFailure(Call<List<Categories>> call, Throwable t) {
                // Without the server the cached list is shown.
                new Thread(() -> data.postValue(mCategoriesDao.getCategoriesAll())).start();
            }
        });
        return data;
    }

    MutableLiveData<List<Categories>> getCategoriesAllLocal() {
        MutableLiveData<List<Categories>> data = new MutableLiveData<>();
        new Thread(() -> data.postValue(mCategoriesDao.getCategoriesAll())).start();
        return data;
    }
}
