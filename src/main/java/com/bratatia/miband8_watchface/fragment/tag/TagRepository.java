/*
 * Holds one shared instance that fetches the filter tags through Retrofit and caches them as a
 * Room row. The constructor hashes the cached row on a background thread. getTags delivers the
 * unwrapped data. When the data is not null and its hash differs from the cached hash, it writes
 * the row on a new thread. A failed call posts the cached row instead. Each call returns a new
 * LiveData.
 */
package com.bratatia.miband8_watchface.fragment.tag;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.bratatia.miband8_watchface.api.Api;
import com.bratatia.miband8_watchface.api.RetrofitService;
import com.bratatia.miband8_watchface.db.Mi7Db;
import com.bratatia.miband8_watchface.db.dao.TagDao;
import com.bratatia.miband8_watchface.model.Tags;
import com.bratatia.miband8_watchface.ultils.HashcodeUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Process-wide singleton: the tags and languages from the API, cached as one row through TagDao
 * and rewritten only when hashCodeDataTag changes.
 */
class TagRepository {
    private static TagRepository tagRepository;
    private final Api mApi;
    private final TagDao mTagDao;
    /**
     * The hash of the row last stored or read; it holds 0 until the constructor's thread sets it.
     */
    private int mHashcodeLocalTag;

    static TagRepository getInstance(Context context) {
        if (tagRepository == null) {
            tagRepository = new TagRepository(context);
        }
        return tagRepository;
    }

    private TagRepository(Context context) {
        mApi = RetrofitService.createService(Api.class, context);
        mTagDao = Mi7Db.getDatabase(context).tagDao();
        new Thread(() -> mHashcodeLocalTag = HashcodeUtils.getInstance().hashCodeDataTag(mTagDao.getTags())).start();
    }

    MutableLiveData<Tags> getTags() {
        MutableLiveData<Tags> data = new MutableLiveData<>();
        mApi.getFilterTag().enqueue(new Callback<Tags.Response>() {
            @Override
            public void onResponse(Call<Tags.Response> call, Response<Tags.Response> response) {
                // An error response with no body gives null tags, and observers receive null.
                Tags tags = response.body() != null ? response.body().getData() : null;
                data.setValue(tags);
                int hashcodeWeb = HashcodeUtils.getInstance().hashCodeDataTag(tags);
                // refresh the local cache only when the server data changed
                if (tags != null && mHashcodeLocalTag != hashcodeWeb) {
                    mHashcodeLocalTag = hashcodeWeb;
                    // The insert replaces the row with the same id, so no delete is needed first.
                    new Thread(() -> mTagDao.insertTags(tags)).start();
                }
            }

            @Override
            public void onFailure(Call<Tags.Response> call, Throwable t) {
                // Without the server the cached row is shown.
                new Thread(() -> data.postValue(mTagDao.getTags())).start();
            }
        });
        return data;
    }
}
