/*
 * Passes the download history to HistoryFragment by forwarding getAll to the shared
 * HistoryRepository; each call starts a fresh database read and returns a new LiveData.
 */
package com.bratatia.miband8_watchface.fragment.history;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.bratatia.miband8_watchface.model.Product;

import java.util.List;

public class HistoryModel extends AndroidViewModel {
    private HistoryRepository historyRepository;

    public HistoryModel(@NonNull Application application) {
        super(application);
        historyRepository = HistoryRepository.getInstance(application);
    }

    LiveData<List<Product>> getAll(){
        return historyRepository.getDownloadAll();
    }
}
