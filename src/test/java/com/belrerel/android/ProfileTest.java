/*
 * Exercises the profile screen against the test server that ServerRule provides: editing details,
 * changing the password, refused and offline edits, and logout. Each test first stores a user in
 * the database, then builds ProfileActivity, opens an edit dialog by its button and clicks Update
 * through update. update waits for the message box that ends the background work. Results are
 * checked on the screen, in the stored user and, where it matters, on the server through its
 * users.txt or a fresh login.
 */
package com.belrerel.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.belrerel.android.activity.LoginActivity;
import com.belrerel.android.activity.ProfileActivity;
import com.belrerel.android.constant.ApplicationConstants;
import com.belrerel.android.database.datasource.UserDataSource;
import com.belrerel.android.entity.User;
import com.belrerel.android.util.HttpUtil;
import com.belrerel.d2u.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Its folder holds the users.txt file that the details test reads back.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	private ActivityController<ProfileActivity> controller;
	private ProfileActivity profile;

	/**
	 * The user is stored before the activity is built, since the screen shows the saved user from
	 * the start, as the username check relies on.
	 */
	private void savedUser(String password) {
		UserDataSource ds = new UserDataSource(RuntimeEnvironment.getApplication());
		ds.open();
		User user = new User(1L, "demo", password);
		user.setFirstName("Dana");
		ds.insert(user);
		ds.close();
		controller = Robolectric.buildActivity(ProfileActivity.class).setup();
		profile = controller.get();
	}

	private static User stored() {
		UserDataSource ds = new UserDataSource(RuntimeEnvironment.getApplication());
		ds.open();
		User user = ds.getSavedUser();
		ds.close();
		return user;
	}

	private Dialog open(int button) {
		profile.findViewById(button).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks the dialog's Update button and returns the message box shown when the work is done. */
	private String update(Dialog dialog, int button) throws InterruptedException {
		return update(dialog, button, () -> {});
	}

	/** As above, with what happens while the work runs. */
	private String update(Dialog dialog, int button, Runnable meanwhile) throws InterruptedException {
		// The box from before the click is remembered, so an older message is not taken for the
		// result.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(button).performClick();
		// Runs right after the click while the work may still be going, for example pausing the
		// activity.
		meanwhile.run();
		// Waits up to 200 rounds of 50 ms, about ten seconds, idling the main looper each round,
		// until a new alert appears that is not the progress dialog.
		for (int i = 0; i < 200 && (ShadowAlertDialog.getLatestAlertDialog() == before
				|| ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		// Returned as title, colon and message, for example "Update Failed: User has not been
		// updated.".
		return shadowOf(box).getTitle() + ": " + shadowOf(box).getMessage();
	}

	private static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	@Test
	public void editDetailsUpdatesServerAndApp() throws Exception {
		savedUser("demo123");
		assertEquals("demo", ((TextView) profile.findViewById(R.id.savedUsername)).getText().toString());
		Dialog dialog = open(R.id.editDetailsButton);
		type(dialog, R.id.edit_firstName, "Ann");
		type(dialog, R.id.edit_lastName, "Lee");
		type(dialog, R.id.edit_email, "ann@example.org");
		// The user leaves the screen while the update runs.
		assertEquals("Update Success: User has been successfully updated.", update(dialog, R.id.editdetails_Update, controller::pause));
		// Resumed only after the update is done, so the screen is checked with the new values in
		// place.
		controller.resume();
		assertEquals("Lee", ((TextView) profile.findViewById(R.id.lastNameText)).getText().toString());
		assertEquals("ann@example.org", stored().getEmail());
		// The server's user file must hold a line with the new names and email.
		assertTrue(Files.readAllLines(new File(server.folder.getRoot(), "users.txt").toPath())
				.contains("demo,demo123,true,Ann,Lee,ann@example.org"));
	}

	@Test
	public void editPasswordChecksAndChangesPassword() throws Exception {
		savedUser("demo123");
		Dialog dialog = open(R.id.editPasswordButton);
		// With every field empty the dialog reports an invalid password.
		assertEquals("Invalid: Password is invalid.", update(dialog, R.id.editpass_Update));
		type(dialog, R.id.edit_oldPassword, "demo123");
		type(dialog, R.id.edit_newPassword, "new456");
		type(dialog, R.id.edit_verifyPassword, "new457");
		// A confirmation that differs from the new password is refused.
		assertEquals("Change Password Failed!: New passwords do not match.", update(dialog, R.id.editpass_Update));
		type(dialog, R.id.edit_oldPassword, "wrong");
		type(dialog, R.id.edit_verifyPassword, "new456");
		// A wrong old password is refused even when the new ones match.
		assertEquals("Change Password Failed!: Input password is incorrect.", update(dialog, R.id.editpass_Update));
		type(dialog, R.id.edit_oldPassword, "demo123");
		// The last attempt succeeds while the activity is paused; the stored password changes and
		// the server accepts a login with it.
		assertTrue(update(dialog, R.id.editpass_Update, controller::pause).startsWith("Change Password Success."));
		assertEquals("new456", stored().getPassword());
		assertEquals("AUTH_SUCCESS", HttpUtil.postWithHeaderParams(Arrays.<NameValuePair>asList(
				new BasicNameValuePair("username", "demo"), new BasicNameValuePair("password", "new456")),
				ApplicationConstants.LOGIN_URL));
	}

	@Test
	public void refusedOrOfflineEditKeepsProfile() throws Exception {
		// Unlike demo123, which the other tests' edits succeed with, the stored password here
		// makes the server refuse the details edit.
		savedUser("stale");
		Dialog dialog = open(R.id.editDetailsButton);
		type(dialog, R.id.edit_firstName, "Ann");
		assertEquals("Update Failed: User has not been updated.", update(dialog, R.id.editdetails_Update));
		// A refused edit changes neither the screen nor the stored user.
		assertEquals("Dana", ((TextView) profile.findViewById(R.id.firstNameText)).getText().toString());
		assertEquals("Dana", stored().getFirstName());

		// With no active network the password dialog reports that there is no connection.
		shadowOf((ConnectivityManager) profile.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("No Internet Connection: Please check your connection settings.",
				update(open(R.id.editPasswordButton), R.id.editpass_Update));
	}

	@Test
	public void logoutRemovesUserAndGoesToLogin() {
		savedUser("demo123");
		profile.findViewById(R.id.logoutButton).performClick();
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Confirm Logout", shadowOf(box).getTitle().toString());
		// Logout asks first, and the positive button confirms it.
		box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the confirmed logout finish before the checks: the saved user is gone,
		// LoginActivity is started and the profile activity is finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(stored());
		assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		assertTrue(profile.isFinishing());
	}
}
