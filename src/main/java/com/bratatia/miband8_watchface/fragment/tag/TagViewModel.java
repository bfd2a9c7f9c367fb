/*
 * Passes requests through to the shared TagRepository. Each getTags call starts a new request and
 * returns a new LiveData.
 */
package com.bratatia.miband8_watchface.fragment.tag;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.bratatia.miband8_watchface.model.Tags;

public class TagViewModel extends AndroidViewModel {
    private final TagRepository tagRepository;

    public TagViewModel(@NonNull Application application) {
        super(application);
        tagRepository = TagRepository.getInstance(application);
    }

    LiveData<Tags> getTags() {
        return tagRepository.getTags();
    }
}
