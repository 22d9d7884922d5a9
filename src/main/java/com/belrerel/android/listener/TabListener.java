/*
 * Adds a tab's fragment to R.id.container the first time the tab is selected, then detaches and
 * reattaches the same instance as selection changes. A tab with no fragment class starts
 * RecorderActivity for a result with REQUEST_CODE_RECORDER, and its unselect does nothing because
 * no fragment is ever made for it.
 */
package com.belrerel.android.listener;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;

import com.belrerel.android.activity.RecorderActivity;
import com.belrerel.android.constant.ApplicationConstants;
import com.belrerel.d2u.R;

/**
 * Shows a tab's fragment in the main screen while the tab is selected. A tab without a fragment
 * class (Dictate) opens the recorder instead.
 */
public class TabListener<T extends Fragment> implements ActionBar.TabListener {

	private final Activity activity;
	private final String tag;
	private final Class<T> fragmentClass;
	private Fragment fragment;

	public TabListener(Activity activity, String tag, Class<T> fragmentClass) {
		this.activity = activity;
		this.tag = tag;
		this.fragmentClass = fragmentClass;
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		if (fragmentClass == null) {
			activity.startActivityForResult(new Intent(activity, RecorderActivity.class),
					ApplicationConstants.REQUEST_CODE_RECORDER);
			return;
		}
		// The instance is made only once, so its state survives moves between tabs.
		if (fragment == null) {
			fragment = Fragment.instantiate(activity, fragmentClass.getName());
			ft.add(R.id.container, fragment, tag);
		} else {
			ft.attach(fragment);
		}
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
		if (fragment != null) {
			ft.detach(fragment);
		}
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
	}
}
