/*
 * Robolectric tests of the settings tab of MainActivity. settingsView builds the activity and
 * returns the tab's view, and the other helpers act on the main field it sets, so settingsView
 * must be called first. The tests check that the startup-window choice is saved and obeyed by a
 * new MainActivity, that a passcode is added and removed through ApplicationPasscodeActivity with
 * its result fed back by hand, and that each settings row starts the intended activity or mail
 * intent.
 */
package com.belrerel.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrerel.android.activity.AboutUsActivity;
import com.belrerel.android.activity.ApplicationPasscodeActivity;
import com.belrerel.android.activity.LoginActivity;
import com.belrerel.android.activity.MainActivity;
import com.belrerel.android.activity.MessageActivity;
import com.belrerel.android.activity.ProfileActivity;
import com.belrerel.android.activity.RecorderActivity;
import com.belrerel.android.activity.WebViewActivity;
import com.belrerel.android.database.datasource.SettingsDataSource;
import com.belrerel.d2u.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private MainActivity main;

	private View settingsView() {
		// Also sets the main field that passcodeRow, passcodeResult and storedStartup rely on.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getActionBar().setSelectedNavigationItem(2);
		// Selecting navigation item 2 replaces the fragment through a transaction that runs on the
		// main looper, so the looper is idled before the container is read.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getFragmentManager().findFragmentById(R.id.container).getView();
	}

	/**
	 * Depth-first search for the first TextView, including buttons, whose text equals the label.
	 * Returns null when none matches, and callers click the result at once, so a renamed label
	 * shows up as a NullPointerException.
	 */
	private static View row(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		// The instanceof test in the loop condition stops the loop at once for views that are not
		// groups.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = row(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Clicks the view and names what it started: an activity class, or the address of a (chosen) intent. */
	private static String clickStarts(Activity activity, View view) {
		view.performClick();
		// getNextStartedActivity removes the intent it returns, so every click is checked against
		// its own intent. If nothing was started, the result is null and the next line throws.
		Intent next = shadowOf(activity).getNextStartedActivity();
		// A chooser is unwrapped so the mail rows are compared by the mailto address of the intent
		// inside it.
		if (Intent.ACTION_CHOOSER.equals(next.getAction())) {
			next = next.getParcelableExtra(Intent.EXTRA_INTENT);
		}
		// Explicit intents yield their class name; implicit ones yield their data, such as
		// "mailto:" for Tell a Friend.
		return next.getComponent() == null ? next.getDataString() : next.getComponent().getClassName();
	}

	/**
	 * Clicks the whole row, which is the parent of the passcode check image. Robolectric only
	 * records the startActivityForResult call, so the passcode screen is built from the recorded
	 * intent, whose request code must be 2000.
	 */
	private ApplicationPasscodeActivity passcodeRow(View settings) {
		((View) settings.findViewById(R.id.passcode_active_image).getParent()).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(2000, started.requestCode);
		return Robolectric.buildActivity(ApplicationPasscodeActivity.class, started.intent).setup().get();
	}

	/**
	 * The passcode screen must already be finishing. Its result code is delivered to main as an
	 * activity result, and the container view is looked up again after idling rather than reused.
	 */
	private View passcodeResult(Activity passcode) {
		assertTrue(passcode.isFinishing());
		shadowOf(main).receiveResult(passcode.getIntent(), shadowOf(passcode).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idle();
		return main.getFragmentManager().findFragmentById(R.id.container).getView();
	}

	private String storedStartup() {
		// Reads the stored settings directly from the database, so the assertions check what was
		// persisted and not only the icons.
		SettingsDataSource ds = new SettingsDataSource(main);
		ds.open();
		String window = ds.getSavedSettings().getStartupWindow();
		ds.close();
		return window;
	}

	@Test
	public void startupWindowIsChosenSavedAndUsed() {
		View view = settingsView();
		assertEquals(View.VISIBLE, view.findViewById(R.id.list_active_image).getVisibility());
		assertEquals(View.INVISIBLE, view.findViewById(R.id.dictate_active_image).getVisibility());
		assertEquals(View.INVISIBLE, view.findViewById(R.id.passcode_active_image).getVisibility());

		// Clicking the dictate row moves the check image from list to dictate and writes "dictate"
		// at once.
		view.findViewById(R.id.startup_dictate).performClick();
		assertEquals(View.VISIBLE, view.findViewById(R.id.dictate_active_image).getVisibility());
		assertEquals(View.INVISIBLE, view.findViewById(R.id.list_active_image).getVisibility());
		assertEquals("dictate", storedStartup());

		// A fresh MainActivity obeys the saved choice: it stays on tab 0 and starts
		// RecorderActivity for a result.
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(0, next.getActionBar().getSelectedNavigationIndex());
		ShadowActivity.IntentForResult started = shadowOf(next).getNextStartedActivityForResult();
		assertEquals(RecorderActivity.class.getName(), started.intent.getComponent().getClassName());

		// The first activity's view is still live, so switching back to list updates the stored
		// value to "list".
		view.findViewById(R.id.startup_list).performClick();
		assertEquals(View.VISIBLE, view.findViewById(R.id.list_active_image).getVisibility());
		assertEquals("list", storedStartup());
	}

	@Test
	public void jobsMenuOpensWebView() {
		settingsView();
		MenuItem jobs = shadowOf(main).getOptionsMenu().findItem(R.id.menu_jobs);
		// The fragment handles the jobs item itself and reports it as consumed by returning true.
		assertTrue(main.getFragmentManager().findFragmentById(R.id.container).onOptionsItemSelected(jobs));
		assertEquals(WebViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void passcodeIsAddedShownAndRemoved() {
		ApplicationPasscodeActivity add = passcodeRow(settingsView());
		EditText first = add.findViewById(R.id.passcodetext1);
		EditText second = add.findViewById(R.id.passcodetext2);
		TextView status = add.findViewById(R.id.passcode_status);
		// Status text changes while the user types, with no button press: "12" is refused and
		// "1234"/"1235" are reported as a mismatch while Save stays disabled.
		first.setText("12");
		assertEquals("Invalid Passcode", status.getText().toString());
		first.setText("1234");
		second.setText("1235");
		assertEquals("Passcode mismatch", status.getText().toString());
		assertFalse(add.findViewById(R.id.passcode_save).isEnabled());
		second.setText("1234");
		assertTrue(add.findViewById(R.id.passcode_save).isEnabled());
		// Saving finishes the screen, and after the result the passcode check image is shown.
		add.findViewById(R.id.passcode_save).performClick();
		View view = passcodeResult(add);
		assertEquals(View.VISIBLE, view.findViewById(R.id.passcode_active_image).getVisibility());

		ApplicationPasscodeActivity remove = passcodeRow(view);
		EditText code = remove.findViewById(R.id.removepasscodetext);
		// In remove mode a wrong code only updates the status. Typing the saved code is enough to
		// finish the screen, which passcodeResult asserts.
		code.setText("9999");
		assertEquals("Invalid Passcode", ((TextView) remove.findViewById(R.id.passcode_status)).getText().toString());
		code.setText("1234");
		view = passcodeResult(remove);
		assertEquals(View.INVISIBLE, view.findViewById(R.id.passcode_active_image).getVisibility());
	}

	@Test
	public void settingsRowsOpenTheirScreens() {
		View view = settingsView();
		row(view, "d2u Account").performClick();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The SETTINGS extra tells LoginActivity it was opened from settings (see
		// LoginActivityTest).
		assertTrue(login.hasExtra("SETTINGS"));
		assertEquals(ProfileActivity.class.getName(), clickStarts(main, row(view, "View User Profile")));
		assertEquals(MessageActivity.class.getName(), clickStarts(main, row(view, "Message")));
		assertEquals("mailto:", clickStarts(main, row(view, "Tell a Friend")));
		assertEquals("mailto:appsupport%40voicenotes.example", clickStarts(main, row(view, "Report a Problem")));
		assertEquals(AboutUsActivity.class.getName(), clickStarts(main, row(view, "About")));

		// The About row only records an intent, so AboutUsActivity is built separately to test its
		// own links.
		Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		View content = about.findViewById(android.R.id.content);
		// Only the end of the address is checked, so the test does not depend on the host part.
		assertTrue(clickStarts(about, row(content, "Learn More")).endsWith("/app/iphoneoverview.html"));
		assertEquals("mailto:appsupport%40voicenotes.example", clickStarts(about, row(content, "Report a Problem")));
	}
}
