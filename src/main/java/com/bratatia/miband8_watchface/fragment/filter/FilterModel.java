/*
 * Hands the fragment's tag, language and page strings to the shared FilterRepository and returns
 * its LiveData unchanged, so the ViewModel holds no list of its own.
 */
package com.bratatia.miband8_watchface.fragment.filter;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.bratatia.miband8_watchface.model.Product;

import java.util.List;

public class FilterModel extends AndroidViewModel {
    private final FilterRepository filterRepository;

    public FilterModel(@NonNull Application application) {
        super(application);
        filterRepository = FilterRepository.getInstance(application);
    }

    LiveData<List<Product>> getArrProductFilter(String tagId, String languageId, String page) {
        return filterRepository.getFilterProduct(tagId, languageId, page);
    }
}
