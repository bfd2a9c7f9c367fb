/*
 * Fetches one page of filtered products through the Retrofit Api and returns it as LiveData. Each
 * call to getFilterProduct makes a fresh MutableLiveData that receives one value: the product list
 * on a successful response, or null on an HTTP error or a network failure. Every FilterModel
 * shares the one instance that getInstance creates.
 */
package com.bratatia.miband8_watchface.fragment.filter;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.bratatia.miband8_watchface.api.Api;
import com.bratatia.miband8_watchface.api.RetrofitService;
import com.bratatia.miband8_watchface.model.DetailAlbumResponse;
import com.bratatia.miband8_watchface.model.Product;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class FilterRepository {
    private static FilterRepository filterRepository;
    private final Api mApi;

    /**
     * Created lazily on first use with the application context passed by FilterModel, then reused.
     */
    static FilterRepository getInstance(Context context) {
        if (filterRepository == null) {
            filterRepository = new FilterRepository(context);
        }
        return filterRepository;
    }

    public FilterRepository(Context context) {

        mApi = RetrofitService.createService(Api.class, context);
    }

    MutableLiveData<List<Product>> getFilterProduct(String tag_id, String language_id, String page) {

        MutableLiveData<List<Product>> liveData = new MutableLiveData<>();
        mApi.getFilterResult(tag_id, language_id, page).enqueue(new Callback<DetailAlbumResponse>() {
            @Override
            public void onResponse(Call<DetailAlbumResponse> call, Response<DetailAlbumResponse> response) {
                // Retrofit delivers callbacks on the main thread on Android, so setValue is usable
                // here; the fragment treats null as no new page.
                if (response.isSuccessful())
                    liveData.setValue(response.body().getProducts());
                else
                    liveData.setValue(null);
            }

            @Override
            public void onFailure(Call<DetailAlbumResponse> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

}
