/*
 * Loads the filter tags and builds one radio button per property in rgTag and one per language in
 * rgLanguage. Each button carries its id as a String tag. The Filter button pushes FilterFragment
 * with both ids, and only when both groups have a checked button.
 */
package com.bratatia.miband8_watchface.fragment.tag;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.lifecycle.ViewModelProvider;

import com.bratatia.miband8_watchface.R;
import com.bratatia.miband8_watchface.base.BaseFragment;
import com.bratatia.miband8_watchface.db.table.LangTable;
import com.bratatia.miband8_watchface.db.table.PropertyTable;
import com.bratatia.miband8_watchface.fragment.filter.FilterFragment;

/**
 * The filter choice: one tag and one language, then FilterFragment lists the matches.
 */
public class TagFragment extends BaseFragment {
    private RadioGroup rgTag;
    private RadioGroup rgLanguage;
    private Button btnFilter;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_tag;
    }

    @Override
    protected void addControl(View view) {
        hideFilter(true);
        rgTag = view.findViewById(R.id.rgTag);
        rgLanguage = view.findViewById(R.id.rgLanguage);
        btnFilter = view.findViewById(R.id.btnFilter);
        updateStatusLoading(true);
        new ViewModelProvider(this).get(TagViewModel.class).getTags().observe(getViewLifecycleOwner(), tags -> {
            updateStatusLoading(false);
            // Old buttons are removed first, so another emission replaces the choices instead of
            // adding duplicates.
            rgTag.removeAllViews();
            rgLanguage.removeAllViews();
            // A null result, from a bodiless response or an empty cache, leaves both groups empty,
            // so the Filter button does nothing.
            if (tags == null) return;
            if (tags.getArrProperty() != null) {
                for (PropertyTable property : tags.getArrProperty()) {
                    addChoice(rgTag, property.id, property.getName());
                }
            }
            if (tags.getArrLang() != null) {
                for (LangTable lang : tags.getArrLang()) {
                    addChoice(rgLanguage, lang.id, lang.getName());
                }
            }
        });
    }

    private void addChoice(RadioGroup group, int id, String name) {
        RadioButton radioButton = new RadioButton(getContext());
        // A generated id is given because RadioGroup tracks the checked button by view id.
        radioButton.setId(View.generateViewId());
        // Stored as a String because the click handler casts getTag back to String.
        radioButton.setTag(String.valueOf(id));
        radioButton.setText(name);
        group.addView(radioButton);
    }

    @Override
    protected void addEvent(View view) {
        btnFilter.setOnClickListener(v -> {
            // With nothing checked the id is -1 (View.NO_ID), findViewById returns null, and the
            // early return below fires.
            View tag = rgTag.findViewById(rgTag.getCheckedRadioButtonId());
            View language = rgLanguage.findViewById(rgLanguage.getCheckedRadioButtonId());
            if (tag == null || language == null) return;
            getParentFragmentManager().beginTransaction().replace(R.id.container,
                    FilterFragment.newInstance((String) tag.getTag(), (String) language.getTag())).addToBackStack(null).commit();
        });
    }
}
