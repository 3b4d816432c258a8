/*
 * Keeps the fragments in one container in step with a RadioGroup. The constructor adds the
 * starting fragment and checks its button. After that, each change of the checked button finds the
 * index of the checked child and shows the matching fragment. Fragment i belongs to child i of the
 * group, so the list and the buttons must be in the same order. currentTab holds the shown index
 * between switches, and an optional listener is told of each switch after it is done.
 */
package com.zaltevia.shell.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Switches fragments by a RadioGroup: button i shows fragment i and hides the others. The tab left
 * is paused and a tab shown again is resumed.
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

    private final FragmentActivity fragmentActivity;
    private final List<Fragment> fragments;
    private final int fragmentContentId;
    private final RadioGroup rgs;
    private int currentTab;
    private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

    public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId,
                              RadioGroup rgs, boolean isFromActive) {
        // isFromActive picks tab 1 instead of tab 0.
        this(fragmentActivity, fragments, fragmentContentId, rgs, isFromActive ? 1 : 0);
    }

    public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId,
                              RadioGroup rgs, int index) {
        this.fragmentActivity = fragmentActivity;
        this.fragments = fragments;
        this.fragmentContentId = fragmentContentId;
        this.rgs = rgs;
        currentTab = index;
        // Only the starting fragment is added now, and the others are added when first selected.
        // This commit is asynchronous, unlike the commitNow in showTab.
        fragmentActivity.getSupportFragmentManager().beginTransaction().add(fragmentContentId, fragments.get(index)).commit();
        ((RadioButton) rgs.getChildAt(index)).setChecked(true);
        rgs.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // The checked id is matched against each child's id. If no child has it, nothing happens
        // and the listener is not called.
        for (int i = 0; i < rgs.getChildCount(); i++) {
            if (rgs.getChildAt(i).getId() == checkedId) {
                showTab(i);
                if (onRgsExtraCheckedChangedListener != null) {
                    onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
                }
                return;
            }
        }
    }

    private void showTab(int index) {
        Fragment fragment = fragments.get(index);
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
        // onPause and onResume are called by hand because hiding and showing a fragment does not
        // run those lifecycle methods.
        fragments.get(currentTab).onPause();
        ft.hide(fragments.get(currentTab));
        if (fragment.isAdded()) {
            fragment.onResume();
            ft.show(fragment);
        } else {
            ft.add(fragmentContentId, fragment);
        }
        // commitNow applies the change before currentTab moves, so the next switch hides the
        // fragment that is really on screen.
        ft.commitNow();
        currentTab = index;
    }

    public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener listener) {
        onRgsExtraCheckedChangedListener = listener;
    }

    /**
     * A class rather than an interface, so a listener overrides only what it needs. The default
     * does nothing.
     */
    public static class OnRgsExtraCheckedChangedListener {
        public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
        }
    }
}
