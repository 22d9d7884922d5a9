/*
 * Sets or removes the application passcode, choosing the mode from whether one is stored. In add
 * mode, focus moves to the second field once the first holds four characters. Status watchers then
 * compare the two fields and enable the save button only when they match, and save writes the
 * first field. In remove mode, typing the current passcode clears it at once. Both paths end with
 * RESULT_OK and finish. Each database access opens its own SettingsDataSource and closes it.
 */
package com.belrerel.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.android.database.datasource.SettingsDataSource;
import com.belrerel.android.entity.Settings;
import com.belrerel.d2u.R;

public class ApplicationPasscodeActivity extends Activity {

    /**
     * Codes passed to updateStatus. A match enables saving, while mismatch and invalid show red
     * text and disable it.
     */
    private static final int PASSCODE_MATCH = 1;
    private static final int PASSCODE_MISMATCH = 2;
    private static final int PASSCODE_INVALID = 3;

    private EditText passcodeText1, passcodeText2, removePasscodeText;
    private TextView statusText;
    private Button saveButton;

    /**
     * Passcode read at creation. Null selects add mode, otherwise RemovePasscodeWatcher compares
     * typed input against it.
     */
    private String currentPasscode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        currentPasscode = getPasscode();
        // Only null selects add mode. Any non-null stored value, even an empty one, leads to the
        // remove screen.
        if (currentPasscode == null) {
            initAddPasscode();
        } else {
            initRemovePasscode();
        }
    }

    private void initAddPasscode() {
        setContentView(R.layout.activity_passcode);

        passcodeText1 = (EditText) findViewById(R.id.passcodetext1);
        passcodeText2 = (EditText) findViewById(R.id.passcodetext2);
        statusText = (TextView) findViewById(R.id.passcode_status);
        saveButton = (Button) findViewById(R.id.passcode_save);

        // The first field gets two watchers, one moving focus and one refreshing status. The
        // second field only needs the status watcher.
        passcodeText1.addTextChangedListener(new FocusWatcher());
        passcodeText1.addTextChangedListener(new StatusWatcher());
        passcodeText2.addTextChangedListener(new StatusWatcher());

    }

    private void initRemovePasscode() {
        setContentView(R.layout.activity_remove_passcode);
        removePasscodeText = (EditText) findViewById(R.id.removepasscodetext);
        statusText = (TextView) findViewById(R.id.passcode_status);
        removePasscodeText.addTextChangedListener(new RemovePasscodeWatcher());
    }

    /**
     * Returns null both when no settings row exists and when the row has no passcode.
     */
    private String getPasscode() {
        SettingsDataSource datasource = getDataSource();
        Settings settings = datasource.getSavedSettings();
        datasource.close();
        return settings == null ? null : settings.getPasscode();
    }

    /**
     * saveButton exists only in add mode, so the invalid branch, also used by the remove watcher,
     * null-checks it. The match branch is reached only from StatusWatcher, where the button always
     * exists.
     */
    private void updateStatus(int status) {
        switch (status) {
        case PASSCODE_MATCH:
            statusText.setText("Passcodes match");
            statusText.setTextColor(getResources().getColor(R.color.passcode_valid));
            saveButton.setEnabled(true);
            break;
        case PASSCODE_MISMATCH:
        case PASSCODE_INVALID:
            statusText.setText(status == PASSCODE_MISMATCH ? "Passcode mismatch" : "Invalid Passcode");
            statusText.setTextColor(getResources().getColor(R.color.passcode_invalid));
            if (saveButton != null) {
                saveButton.setEnabled(false);
            }
            break;
        }

    }

    /**
     * Bound to the save button, which is enabled only after a match. Without a settings row, a new
     * one is inserted. Otherwise only the passcode of the existing row changes, keeping its other
     * fields.
     */
    public void save(View view) {
        SettingsDataSource datasource = getDataSource();
        Settings settings = datasource.getSavedSettings();
        if (settings == null) {
            settings = new Settings(passcodeText1.getText().toString());
            datasource.insert(settings);
        } else {
            settings.setPasscode(passcodeText1.getText().toString());
            datasource.update(settings);
        }
        datasource.close();
        Toast.makeText(this, "Application Passcode Activated!", Toast.LENGTH_LONG).show();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Runs only after the typed code equals the non-null currentPasscode, so a settings row
     * existed when the screen opened.
     */
    public void removePasscode() {
        SettingsDataSource datasource = getDataSource();
        Settings settings = datasource.getSavedSettings();
        // Storing null is what getPasscode reads as "no passcode", so the next visit opens add
        // mode.
        settings.setPasscode(null);
        datasource.update(settings);
        datasource.close();
        Toast.makeText(this, "Application Passcode Removed!", Toast.LENGTH_LONG).show();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Returns an already opened data source. The caller must close it, as every use here does.
     */
    private final SettingsDataSource getDataSource() {
        SettingsDataSource datasource = new SettingsDataSource(this);
        datasource.open();
        return datasource;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        }
        return true;
    }

    class FocusWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // For example, typing the fourth digit of "1234" moves focus to the confirmation
            // field. Fewer digits leave focus where it is.
            if (s.length() == 4) {
                passcodeText2.requestFocus();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

    class RemovePasscodeWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() == 4) {
                if (currentPasscode.equals(s.toString())) {
                    ApplicationPasscodeActivity.this.removePasscode();
                } else {
                    ApplicationPasscodeActivity.this.updateStatus(PASSCODE_INVALID);
                    // Selecting the entry lets the next keystroke overwrite the wrong code instead
                    // of making a fifth character.
                    removePasscodeText.setSelection(0, removePasscodeText.getText().length());
                }
            } else {
                statusText.setText("");
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

    class StatusWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            String passcode1 = passcodeText1.getText().toString();
            String passcode2 = passcodeText2.getText().toString();
            // Example: "12" in the first field gives invalid whatever the second holds. "1234"
            // with "123" gives mismatch, and "1234" with "1234" gives a match. A first field
            // longer than four characters hits neither branch, so status and button keep their
            // previous state.
            int passcode1_length = passcodeText1.getText().length();

            if (passcode1_length < 4) {
                updateStatus(PASSCODE_INVALID);
            } else if (passcode1_length == 4) {
                if (passcode1.equals(passcode2)) {
                    updateStatus(PASSCODE_MATCH);
                } else {
                    updateStatus(PASSCODE_MISMATCH);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

}
