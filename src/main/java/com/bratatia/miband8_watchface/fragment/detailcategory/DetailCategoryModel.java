package com.bratatia.miband8_watchface.fragment.detailcategory;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.bratatia.miband8_watchface.model.Product;

import java.util.List;

public class DetailCategoryModel extends AndroidViewModel {
    private DetailCategoryRepository detailCategoryRepository;
    public DetailCategoryModel(@NonNull Application application) {
        super(application);
        detailCategoryRepository = DetailCategoryRepository.getInstance(application);
    }

    /**
     * isLocal true reads the cached page from the local database and false fetches it from the
     * network. Each call returns a new LiveData.
     */
    public LiveData<List<Product>> getItems(String idCategory, String page, boolean isLocal) {
        if(isLocal){
            return detailCategoryRepository.getProductDetailLocal(idCategory,page);
        }
        return detailCategoryRepository.getDetailCategory(idCategory,page);
    }
}
