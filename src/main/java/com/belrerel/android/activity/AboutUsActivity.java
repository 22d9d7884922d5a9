/*
 * Shows the about screen, whose buttons open a product overview page in a browser or compose a
 * problem-report email. The email is prefilled with the app version and the device model. The
 * action bar's up button closes the screen.
 */
package com.belrerel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;

import com.belrerel.android.constant.MessageConstants;
import com.belrerel.android.util.DeviceUtil;
import com.belrerel.d2u.R;

public class AboutUsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Called from the layout with the clicked view, which is not used. The page opens in whatever
     * app handles ACTION_VIEW for that URI.
     */
    public void learnMore(View view) {
        Uri uriUrl = Uri.parse("http://www.product.example/app/iphoneoverview.html");
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        startActivity(launchBrowser);
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Only the action bar's home (up) item is handled, yet every item is reported as consumed
        // by returning true.
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;

        }
        return true;
    }
    
    public void report(View view) {
        // The body is HTML for Html.fromHtml, so only the br tags give visible line breaks. The
        // plain newline characters count as ordinary whitespace in HTML.
        StringBuffer sb = new StringBuffer("d2u:" + getString(R.string.version)).append("\n")
                .append(DeviceUtil.getManufacturerAndModel()).append("<br /><br />")
                .append("Sorry for any inconvenience. Please include any relevant details you can think of below this line.\n")
                .append("----------------------------------------<br /><br /><br />");

        // ACTION_SENDTO with a mailto URI limits the chooser to apps that can send email to that
        // address.
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", MessageConstants.EMAIL_REPORT_SENDTO,
                null));
        email.putExtra(Intent.EXTRA_SUBJECT, MessageConstants.EMAIL_REPORT_SUBJECT);
        email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(sb.toString()));
        startActivity(Intent.createChooser(email, "Choose an Email client :"));
    }
        
}
