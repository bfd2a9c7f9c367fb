/*
 * Gives the fragment its trending list from the shared repository, either the cached copy or a
 * network fetch that falls back to the cache.
 */
package com.bratatia.miband8_watchface.fragment.products;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.bratatia.miband8_watchface.model.Product;

import java.util.List;

public class TrendProductViewModel extends AndroidViewModel {

    private TrendProductRepository trendProductRepository;

    public TrendProductViewModel(@NonNull Application application) {
        super(application);
        trendProductRepository = TrendProductRepository.getInstance(application);
    }

    /**
     * Each call returns a new LiveData from the repository, so each observer follows a single
     * fetch.
     */
    public LiveData<List<Product>> getItems(boolean isLocal){
        if (isLocal){
            return trendProductRepository.getTrendingLocal();
        }
        return trendProductRepository.getTrending();
    }
}
