/*
 * Shows the activity_message layout with an up arrow in the action bar; the arrow
 * (android.R.id.home) finishes the activity and returns to the screen below.
 */
package com.belrerel.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.belrerel.d2u.R;

public class MessageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Returns true for every item, so no menu item is handled anywhere else.
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        }
        return true;
    }
}
