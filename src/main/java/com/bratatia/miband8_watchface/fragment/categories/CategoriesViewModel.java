/*
 * Picks the cache-only or the network source on each call. Each call gets a new LiveData from the
 * repository, so calling it again starts a new load.
 */
package com.bratatia.miband8_watchface.fragment.categories;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.bratatia.miband8_watchface.model.Categories;

import java.util.List;

public class CategoriesViewModel extends AndroidViewModel {
    private final CategoriesRepository categoriesRepository;

    public CategoriesViewModel(@NonNull Application application) {
        super(application);
        categoriesRepository = CategoriesRepository.getInstance(application);
    }

    LiveData<List<Categories>> getItems(boolean isLocal) {
        return isLocal ? categoriesRepository.getCategoriesAllLocal() : categoriesRepository.getCategoriesAll();
    }
}
