/*
 * Hosts every screen in the one container view. A tab click clears the back stack and then
 * replaces the container, so tabs never stack. The history and filter buttons push their fragment
 * onto the back stack. Back with an empty stack shows the rating dialog instead of leaving. The
 * update check starts in addEvent, and its listener callbacks turn into dialogs.
 */
package com.bratatia.miband8_watchface.activity;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bratatia.miband8_watchface.R;
import com.bratatia.miband8_watchface.base.BaseActivity;
import com.bratatia.miband8_watchface.fragment.categories.CategoriesFragment;
import com.bratatia.miband8_watchface.fragment.history.HistoryFragment;
import com.bratatia.miband8_watchface.fragment.home.HomeProductFragment;
import com.bratatia.miband8_watchface.fragment.products.TrendProductFragment;
import com.bratatia.miband8_watchface.fragment.tag.TagFragment;
import com.bratatia.miband8_watchface.model.DialogNotification;
import com.bratatia.miband8_watchface.ultils.CommonUtils;
import com.bratatia.miband8_watchface.ultils.ETabLayout;
import com.bratatia.miband8_watchface.ultils.ForceUpdateChecker;

/**
 * Launcher: one tab for each ETabLayout value, the toolbar's history and filter buttons, and the
 * remote update check at start.
 */
public class MainActivity extends BaseActivity implements ForceUpdateChecker.OnUpdateNeededListener {
    private TextView[] tabs;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void addControl() {
        // The array is indexed by ETabLayout ordinal in addEvent and selectTab, so the views must
        // be listed in the order of the enum's constants.
        tabs = new TextView[]{findViewById(R.id.tabHome), findViewById(R.id.tabTrending), findViewById(R.id.tabCategory)};
        // The app opens on HOME and highlights its tab before any listener is attached.
        selectTab(ETabLayout.HOME);
    }

    @Override
    protected void addEvent() {
        for (ETabLayout tab : ETabLayout.values()) {
            // Each lambda captures its own tab constant, so a click selects that constant and not
            // the loop's last one.
            tabs[tab.ordinal()].setOnClickListener(view -> selectTab(tab));
        }
        imgHistory.setOnClickListener(view -> openFragment(new HistoryFragment()));
        imgFilter.setOnClickListener(view -> openFragment(new TagFragment()));
        // This activity is registered as the listener, so the callbacks below are the ones the
        // checker reaches.
        ForceUpdateChecker.with(this).onUpdateNeeded(this).check();
    }

    private void selectTab(ETabLayout tab) {
        Fragment fragment;
        switch (tab) {
            case TRENDING:
                fragment = new TrendProductFragment();
                break;
            case CATEGORY:
                fragment = new CategoriesFragment();
                break;
            default:
                fragment = new HomeProductFragment();
        }
        for (TextView textView : tabs) {
            // Only the view at the chosen ordinal is selected; the other two are cleared. For
            // example, CATEGORY leaves just tabs[2] selected.
            textView.setSelected(textView == tabs[tab.ordinal()]);
        }
        // Popping from null with INCLUSIVE drops every pushed history, filter or detail entry, so
        // Back from a fresh tab does not return into a stacked screen.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    private void openFragment(Fragment fragment) {
        // The back stack entry lets Back restore the screen underneath.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onBackPressed() {
        // A pushed screen is open, so the normal pop runs; only the tab level shows the rating
        // dialog.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            CommonUtils.showDiaLogRating(this, true);
        }
    }

    @Override
    public void onUpdateNeeded(String updateUrl) {
        CommonUtils.showDiaLogUpdateVersion(this);
    }

    @Override
    public void onShowDialogNotification(DialogNotification dialogNotification) {
        CommonUtils.showDiaLogNotification(this, dialogNotification);
    }
}
