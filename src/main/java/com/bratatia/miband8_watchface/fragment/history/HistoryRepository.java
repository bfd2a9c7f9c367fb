/*
 * Reads every row of the download table on a background thread and turns each row into the Product
 * it holds. getDownloadAll returns its LiveData at once and fills it later with postValue, because
 * the read runs off the main thread. Every HistoryModel shares the one instance that getInstance
 * creates on first use.
 */
package com.bratatia.miband8_watchface.fragment.history;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.bratatia.miband8_watchface.db.Mi7Db;
import com.bratatia.miband8_watchface.db.dao.DownloadDao;
import com.bratatia.miband8_watchface.db.table.DownloadTable;
import com.bratatia.miband8_watchface.model.Product;

import java.util.ArrayList;
import java.util.List;

public class HistoryRepository {

    private static HistoryRepository historyRepository;
    private DownloadDao downloadDao;

    public static HistoryRepository getInstance(Context context) {
        if (historyRepository == null) {
            historyRepository = new HistoryRepository(context);
        }
        return historyRepository;
    }

    /**
     * downloadDao stays null when getDatabase returns null.
     */
    public HistoryRepository(Context context) {
        Mi7Db db = Mi7Db.getDatabase(context);
        if (db != null) {
            downloadDao = db.downloadDao();
        }
    }

    MutableLiveData<List<Product>> getDownloadAll() {
        MutableLiveData<List<Product>> liveData = new MutableLiveData<>();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                List<DownloadTable> dbDownloadAll = downloadDao.getDownloadAll();
                List<Product> arrAll = new ArrayList<>();
                // A null result from the DAO yields an empty list, which the fragment shows as no
                // data.
                if (dbDownloadAll != null) {
                    for (DownloadTable downloadTable : dbDownloadAll) {
                        arrAll.add(downloadTable.getProduct());
                    }
                }
                liveData.postValue(arrAll);
            }
        };
        // Each call starts its own thread, so two quick refreshes run two independent reads.
        new Thread(runnable).start();
        return liveData;
    }
}
