/*
 * Login tests with no ServerRule, so nothing answers at host.url. They cover a saved user going
 * through the splash screen to MainActivity without any request, a login that gets no response,
 * and a device with no network. In both failure cases a dialog is shown and confirming it closes
 * the activity.
 */
package com.belrerel.android.activity;

import static com.belrerel.android.activity.LoginActivityTest.*;
import static com.belrerel.android.activity.RecorderSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.belrerel.android.database.datasource.UserDataSource;
import com.belrerel.android.entity.User;
import com.belrerel.d2u.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** No ServerRule here: host.url answers nothing. */
@RunWith(RobolectricTestRunner.class)
public class LoginWithoutServerTest {

	/**
	 * Polls until the latest alert dialog exists and has the given title, then returns it. A
	 * dialog left over with another title does not end the wait.
	 */
	static AlertDialog dialogAfterLogin(String title) throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void savedUserGoesBySplashToMainWithoutServer() throws Exception {
		UserDataSource users = new UserDataSource(RuntimeEnvironment.getApplication());
		users.open();
		users.insert(new User(1L, "demo", "demo123"));
		users.close();
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The login form was never inflated, since a saved user goes through the splash screen.
		assertNull(a.findViewById(R.id.input_username));
		assertOpensMain(a);
		assertEquals("demo", savedUser().getUsername());
	}

	@Test
	public void noResponseShowsLoginFailedAndCloses() throws Exception {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login(a, "demo", "demo123");
		AlertDialog dialog = dialogAfterLogin("Login Failed");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling after the click lets the dialog's listener finish the activity before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		// A failed login stores no user.
		assertNull(savedUser());
	}

	@Test
	public void noConnectionSaysSoAndCloses() throws Exception {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With no active network the app reports no connection and does not try to reach the
		// server.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		login(a, "demo", "demo123");
		AlertDialog dialog = dialogAfterLogin("No Internet Connection");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}
}
