/*
 * Base fragment that inflates its subclass layout, runs addControl and then addEvent on the new
 * view, and forwards toolbar and loading-state calls to the hosting activity.
 */
package com.bratatia.miband8_watchface.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    protected abstract int getLayoutID ();
    protected abstract void addControl(View view);
    protected abstract void addEvent (View view);
    private BaseActivity activity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a BaseActivity or this cast throws. Until onCreateView runs, activity
        // is null and the forwarding methods below do nothing.
        activity = (BaseActivity) getActivity();
        View view = inflater.inflate(getLayoutID(), container, false);
        addControl(view);
        addEvent(view);
        return view;
    }
    public void hideMenu (boolean isVisible) {
        if (activity == null) return;
        activity.hideMenu(isVisible);
    }
    public void hideFilter (boolean isVisible) {
        if (activity == null) return;
        activity.hideFilter(isVisible);
    }
    public void hideHistoryIcon () {
        if (activity == null) return;
        activity.hideHistoryIcon();
    }
    public void updateStatusLoading(boolean isLoading){
        if (activity != null)
            activity.updateStatusLoading(isLoading);
    }
}
