/*
 * Builds the settings screen from stored settings. On view creation it opens a SettingsDataSource,
 * loads the saved Settings or inserts a new one built with null and "list", and sets the
 * visibility of the passcode marker and the two startup-window markers. Tapping either startup row
 * goes through CheckListener, which reloads the settings, stores the new choice and redraws the
 * markers with the same checkStartupWindow. The options menu adds an entry that opens
 * WebViewActivity.
 */
package com.belrerel.android.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belrerel.android.activity.WebViewActivity;
import com.belrerel.android.database.datasource.SettingsDataSource;
import com.belrerel.android.entity.Settings;
import com.belrerel.android.util.StringHelper;
import com.belrerel.d2u.R;

public class SettingsFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the framework does not call onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.activity_settings, container, false);

        // The data source lives only for this method: opened here and closed once the settings are
        // loaded and shown.
        SettingsDataSource datasource = new SettingsDataSource(getActivity().getApplicationContext());
        datasource.open();

        //Load settings
        Settings settings = datasource.getSavedSettings();
        // On first run there is no stored row, so a new one is inserted; CheckListener later reads
        // and updates that row.
        if (settings == null) {
            settings = new Settings(null, "list");
            datasource.insert(settings);
        }
        // Must run before the two check calls, which use the view fields it assigns.
        initComponents(view);
        checkPasscode(settings);
        checkStartupWindow(settings);

        datasource.close();

        return view;
    }
    /**
     * References into the inflated layout, assigned by initComponents and reused by the check
     * methods and CheckListener.
     */
    private View passcodeImg;
    private View dictateImg;
    private View listImg;
    private View startupDictate;
    private View startupList;

    private void initComponents(View view) {
        passcodeImg = view.findViewById(R.id.passcode_active_image);
        dictateImg = view.findViewById(R.id.dictate_active_image);
        listImg = view.findViewById(R.id.list_active_image);

        startupDictate = view.findViewById(R.id.startup_dictate);
        startupList = view.findViewById(R.id.startup_list);

        // Both rows share one listener class, which tells them apart by view id.
        startupDictate.setOnClickListener(new CheckListener());
        startupList.setOnClickListener(new CheckListener());
    }

    private void checkPasscode(Settings settings) {
        // INVISIBLE hides the marker but keeps its layout space, so the row does not shift.
        if (StringHelper.isEmpty(settings.getPasscode())) {
            passcodeImg.setVisibility(View.INVISIBLE);
        } else {
            passcodeImg.setVisibility(View.VISIBLE);
        }
    }

    private void checkStartupWindow(Settings settings) {
        // Any value other than "dictate" or "list" falls back to the dictate marker, so exactly
        // one of the two markers is visible.
        if ("dictate".equals(settings.getStartupWindow())) {
            dictateImg.setVisibility(View.VISIBLE);
            listImg.setVisibility(View.INVISIBLE);
        } else if ("list".equals(settings.getStartupWindow())) {
            listImg.setVisibility(View.VISIBLE);
            dictateImg.setVisibility(View.INVISIBLE);
        } else {
            dictateImg.setVisibility(View.VISIBLE);
            listImg.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.settings, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ones not handled below, so the selection is
        // treated as consumed here.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            default:
                break;
            case R.id.menu_jobs:
                getActivity().startActivity(new Intent(getActivity().getApplicationContext(), WebViewActivity.class));
                break;
        }
        return true;
    }

    /**
     * Handles taps on the two startup rows, with its own short-lived data source for each tap.
     */
    class CheckListener implements View.OnClickListener {

        public void onClick(View v) {
            SettingsDataSource datasource = new SettingsDataSource(getActivity().getApplicationContext());
            datasource.open();

            Settings settings = datasource.getSavedSettings();

            // Two separate checks; a tap from any other view id writes the settings back
            // unchanged.
            if (R.id.startup_dictate == v.getId()) {
                settings.setStartupWindow("dictate");
            }
            if (R.id.startup_list == v.getId()) {
                settings.setStartupWindow("list");
            }
            datasource.update(settings);
            datasource.close();

            // Redraws from the in-memory object that was just written, so no second read is
            // needed.
            checkStartupWindow(settings);
        }
    }
}
