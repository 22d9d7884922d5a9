/*
 * Gates the app at launch when a passcode is stored. It reads the saved settings once and either
 * goes straight to LoginActivity or asks for the passcode. A text watcher checks each entry of
 * exactly four characters against the stored value, and a match hands over to login. This screen
 * finishes on either path, so it never stays underneath the login screen.
 */
package com.belrerel.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.android.database.datasource.SettingsDataSource;
import com.belrerel.android.entity.Settings;
import com.belrerel.android.util.StringHelper;
import com.belrerel.d2u.R;

public class ActivatePasscodeActivity extends Activity {

    private Context mContext;
    private TextView label;
    private EditText text;
    private TextView status;
    private ImageView logo;
    /**
     * Filled in onCreate before the layout and its watcher exist, so the watcher never sees it
     * null.
     */
    private String myPasscode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        SettingsDataSource datasource = new SettingsDataSource(mContext);
        datasource.open();
        Settings settings = datasource.getSavedSettings();
        datasource.close();

        // A missing settings row and an empty passcode both mean there is nothing to ask for.
        if (settings == null || StringHelper.isEmpty(settings.getPasscode())) {
            startLogin();
        } else {
            myPasscode = settings.getPasscode();
            // Reuses the remove-passcode layout. initComponents relabels it and shows the logo so
            // it reads as an entry prompt.
            setContentView(R.layout.activity_remove_passcode);
            initComponents();
        }
    }

    private void initComponents() {
        label = (TextView) findViewById(R.id.remove_passcode_label);
        status = (TextView) findViewById(R.id.passcode_status);
        text = (EditText) findViewById(R.id.removepasscodetext);
        logo = (ImageView) findViewById(R.id.remove_passcode_logo);

        label.setText("Application Passcode");
        text.addTextChangedListener(new PasscodeWatcher());
        status.setTextColor(getResources()
                .getColor(R.color.passcode_invalid));
        logo.setVisibility(View.VISIBLE);

    }

    /**
     * Finishing right after starting login takes this gate off the back stack, so pressing back in
     * login does not return here.
     */
    private void startLogin() {
        startActivity(new Intent(mContext, LoginActivity.class));
        finish();
    }

    class PasscodeWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only an entry of exactly four characters is checked. Any other length just clears
            // the status text.
            if (s.length() == 4) {
                if (myPasscode.equals(s.toString())) {
                    Toast.makeText(mContext, "Passcode Accepted!", Toast.LENGTH_LONG).show();
                    startLogin();
                } else {
                    status.setText("Invalid Passcode!");
                    // Selecting the whole wrong entry lets the next keystroke replace it.
                    // Otherwise it would append a fifth character, and lengths other than four are
                    // never checked.
                    text.setSelection(0, text.getText().length());
                }
            } else {
                status.setText("");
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
