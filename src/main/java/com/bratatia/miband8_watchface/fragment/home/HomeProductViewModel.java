/*
 * Hands the fragment its product list from the shared HomeProductRepository, choosing the cache or
 * the network on each call.
 */
package com.bratatia.miband8_watchface.fragment.home;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.bratatia.miband8_watchface.model.Product;

import java.util.List;

public class HomeProductViewModel extends AndroidViewModel {
    private HomeProductRepository homeProductRepository;

    public HomeProductViewModel(@NonNull Application application) {
        super(application);
        homeProductRepository = HomeProductRepository.getInstance(application);
    }


    /**
     * true reads only the cache; false calls the server, which falls back to the cache on failure.
     */
    LiveData<List<Product>> getItems(boolean isLocal) {
        return isLocal ? homeProductRepository.getProductAllLocal() : homeProductRepository.getProductAll();
    }
}
