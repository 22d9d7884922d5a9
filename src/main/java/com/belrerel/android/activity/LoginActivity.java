/*
 * Signs the user in, either from a form or automatically from stored credentials. With a stored
 * user and no SETTINGS extra, it shows a splash and logs in automatically. Otherwise it shows the
 * form, prefilled from the stored user when opened from settings. LoginTask produces a result
 * string off the UI thread, and onPostExecute turns it into a dialog, a toast, or a saved user
 * plus a move to MainActivity. userDataSource is opened by getStoredUser in onCreate and stays
 * open until onDestroy, which the task's inserts and deletes depend on.
 */
package com.belrerel.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.belrerel.android.constant.ApplicationConstants;
import com.belrerel.android.constant.MessageConstants;
import com.belrerel.android.database.datasource.UserDataSource;
import com.belrerel.android.entity.User;
import com.belrerel.android.util.DeviceUtil;
import com.belrerel.android.util.HttpUtil;
import com.belrerel.android.util.StringHelper;
import com.belrerel.d2u.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends Activity {

    private EditText input_username;
    private EditText input_password;
    private Context context;

    /**
     * Starts as the stored user, or null. After a successful login it is replaced by the newly
     * saved user.
     */
    private User user;
    /**
     * True whenever the intent has a SETTINGS extra. Only its presence is checked, never its
     * value.
     */
    private Boolean settingsLogin;

    private UserDataSource userDataSource;

    /**
     * The last credentials attempted, handed to LoginTask and saved on success.
     */
    private String username;
    private String password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        user = getStoredUser();
        settingsLogin = getIntent().hasExtra("SETTINGS");
        context = this;

        // With no stored user, the form is shown full screen. In settings mode, the form keeps the
        // action bar and is prefilled when a user exists. In every other case, the splash is shown
        // and the app logs in automatically.
        if (user == null || settingsLogin) {
            if (user == null) {
                // Window features must be requested before setContentView, hence this order.
                removeTitleBar();
            }
            setContentView(R.layout.activity_login);
            initComponents();

            if (settingsLogin && user != null) {
                input_username.setText(user.getUsername());
                input_password.setText(user.getPassword());
            }
        } else {
            removeTitleBar();
            setContentView(R.layout.activity_splash);
            autoLogin();
        }

    }

    /**
     * In this mode doInBackground never contacts the server. It waits DELAY and reports success,
     * and parseResponse then saves the same stored credentials again.
     */
    private void autoLogin() {
        username = user.getUsername();
        password = user.getPassword();
        new LoginTask(this, username, password).execute();
    }

    private void initComponents() {

        // With the title bar removed, there may be no action bar, so the up button is enabled only
        // when one exists.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        context = this;
        input_username = (EditText) findViewById(R.id.input_username);
        input_password = (EditText) findViewById(R.id.input_password);
    }

    /**
     * Also called from the action menu with a null view, which is fine because the view is never
     * read.
     */
    public void login(View v) {
        username = input_username.getText().toString();
        password = input_password.getText().toString();

        // Username is checked before password, so only one toast shows at a time. The task starts
        // only when both are non-empty.
        if (StringHelper.isEmpty(username)) {
            Toast.makeText(context, "Please input your username", Toast.LENGTH_SHORT).show();
        } else if (StringHelper.isEmpty(password)) {
            Toast.makeText(context, "Please input your password", Toast.LENGTH_SHORT).show();
        } else {
            new LoginTask(context, username, password).execute();
        }
    }

    class LoginTask extends AsyncTask<Void, Void, String> {

        private static final String AUTH_SUCCESS = "AUTH_SUCCESS";
        private static final String AUTH_FAIL_USERNAME = "AUTH_FAIL_USERNAME";
        private static final String AUTH_FAIL_PASSWORD = "AUTH_FAIL_PASSWORD";
        private static final String AUTH_FAIL_INACTIVE = "AUTH_FAIL_INACTIVE";
        private static final String AUTH_FAIL_UNKNOWN = "AUTH_FAIL_UNKNOWN";
        private static final String NO_CONNECTION = "NO_CONNECTION";
        /**
         * A 2000 ms pause, used both in place of the network call on auto-login and after a
         * successful login.
         */
        private static final int DELAY = 2000;

        private ProgressDialog dialog;
        private Context context;
        private String username;
        private String password;

        LoginTask(Context context, String username, String password) {
            this.context = context;
            this.username = username;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog appears only when the form is on screen. On the splash path
            // dialog stays null, which onPostExecute allows for.
            if (settingsLogin || user == null) {
                dialog = ProgressDialog.show(context, "Logging in", "Please wait...", true);
            }
        }

        @Override
        protected String doInBackground(Void... parameter) {
            String result;
            // Mirrors onCreate's splash condition. Both must change together, or the auto-login
            // path will post to the server.
            if (user != null && !settingsLogin) {
                try {
                    Thread.sleep(DELAY);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                result = AUTH_SUCCESS;
            } else if (!hasConnection()) {
                result = NO_CONNECTION;
            } else {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("username", username));
                params.add(new BasicNameValuePair("password", password));

                // Whatever text HttpUtil returns goes to parseResponse, which searches it for
                // known tokens.
                result = HttpUtil.postWithHeaderParams(params, ApplicationConstants.LOGIN_URL);
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("JSON RESULT", "-" + result);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // A null or empty result shows the failure dialog, whose Close button finishes this
            // activity.
            if (StringHelper.isNotEmpty(result)) {
                if (NO_CONNECTION.equals(result)) {
                    showConnectionMessageBox();
                } else {
                    parseResponse(result);
                }
            } else {
                showLoginFailedDialog();
            }
        }

        private void parseResponse(String result) {
            // Tokens are found by substring, so a token anywhere in the reply counts.
            if (result.contains(AUTH_SUCCESS)) {
                // Exactly one user is kept: all rows are deleted, then the new user is inserted
                // with id 1.
                userDataSource.deleteAll();
                user = new User(1L, username, password);
                userDataSource.insert(user);
                try {
                    Thread.sleep(DELAY);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(context, MainActivity.class);
                // CLEAR_TOP together with finish keeps the login screen out of the way of
                // MainActivity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                // Tokens are tried in this order and the first match wins. The timeout exception
                // name must equal the whole result, and a result matching nothing shows no toast.
                if (result.contains(AUTH_FAIL_USERNAME)) {
                    Toast.makeText(context, "Invalid username", Toast.LENGTH_LONG).show();
                } else if (result.contains(AUTH_FAIL_PASSWORD)) {
                    Toast.makeText(context, "Incorrect password", Toast.LENGTH_LONG).show();
                } else if (result.contains(AUTH_FAIL_INACTIVE)) {
                    Toast.makeText(context, "User is inactive", Toast.LENGTH_LONG).show();
                } else if (result.contains(AUTH_FAIL_UNKNOWN)) {
                    Toast.makeText(context, "Incorrect password", Toast.LENGTH_LONG).show();
                } else if (result.contains("NoHttpResponse")) {
                    Toast.makeText(context, "No http response. Please check your connection", Toast.LENGTH_LONG)
                            .show();
                } else if (result.contains("ConnectTimeout")) {
                    Toast.makeText(context, "Connection to server timed out", Toast.LENGTH_LONG).show();
                } else if (result.equals("java.net.SocketTimeoutException")) {
                    Toast.makeText(context, "It seems that the server did not respond over the alloted time of300 seconds.",
                            Toast.LENGTH_LONG).show();
                }
                // Outside settings mode with a stored user, the credentials are wiped and
                // LoginActivity restarts. With no user left, it then shows the empty form.
                if (!settingsLogin && user != null) {
                    userDataSource.deleteAll();
                    startActivity(new Intent(context, LoginActivity.class));
                    finish();
                }
            }
        }
    }

    /**
     * Also opens the shared userDataSource field that LoginTask and onDestroy use, so it must run
     * first in onCreate.
     */
    private User getStoredUser() {
        userDataSource = new UserDataSource(this);
        userDataSource.open();
        return userDataSource.getSavedUser();
    }

    public void learnMore(View v) {
        Uri uriUrl = Uri.parse("http://www.product.example/app/iphoneoverview.html");
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        startActivity(launchBrowser);
    }

    public void register(View v) {
        Intent i = new Intent(this, WebViewActivity.class);
        i.putExtra("URL", ApplicationConstants.REGISTER_URL);
        startActivity(i);
    }

    /**
     * Pressing Close finishes the activity, because nothing can proceed offline.
     */
    private void showConnectionMessageBox() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("No Internet Connection");
        builder.setMessage("This application needs an internet connection to continue");
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Requires active network info that is present, available and connected. A null from
     * getActiveNetworkInfo counts as no connection.
     */
    private boolean hasConnection() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Like the window feature request, these flags must be set before setContentView.
     */
    private void removeTitleBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void showLoginFailedDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Login Failed");
        builder.setMessage("No response from server. Please check your internet connection.");
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                finish();
            }
        });
        builder.show();

    }

    /**
     * Builds the same HTML report email as the about screen's report.
     */
    public void report(View view) {
        StringBuffer sb = new StringBuffer("d2u:" + getString(R.string.version)).append("\n")
                .append(DeviceUtil.getManufacturerAndModel()).append("<br /><br />")
                .append("Sorry for any inconvenience. Please include any relevant details you can think of below this line.\n")
                .append("----------------------------------------<br /><br /><br />");

        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", MessageConstants.EMAIL_REPORT_SENDTO,
                null));
        email.putExtra(Intent.EXTRA_SUBJECT, MessageConstants.EMAIL_REPORT_SUBJECT);
        email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(sb.toString()));
        startActivity(Intent.createChooser(email, "Choose an Email client :"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The menu with its login action exists only in settings mode.
        if (getIntent().hasExtra("SETTINGS")) {
            getMenuInflater().inflate(R.menu.login, menu);
        }
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;

        case R.id.action_login:
            // A null view is fine because login never reads its parameter.
            login(null);
            break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Closes the data source opened by getStoredUser in onCreate.
        userDataSource.close();
        super.onDestroy();
    }

}
