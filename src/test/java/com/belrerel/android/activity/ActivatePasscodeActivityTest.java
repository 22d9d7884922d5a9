/*
 * Robolectric tests of the screen that guards the app with a stored passcode. With no settings row
 * it forwards to LoginActivity and finishes at once. With a saved passcode it starts nothing until
 * the code typed matches, and then forwards to login and finishes.
 */
package com.belrerel.android.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.belrerel.android.database.datasource.SettingsDataSource;
import com.belrerel.android.entity.Settings;
import com.belrerel.d2u.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivatePasscodeActivityTest {

	@Test
	public void withoutPasscodeGoesStraightToLogin() {
		// No Settings have been inserted, so onCreate goes straight to login.
		Activity a = Robolectric.buildActivity(ActivatePasscodeActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void passcodeMustBeRightToGoOnToLogin() {
		SettingsDataSource settings = new SettingsDataSource(RuntimeEnvironment.getApplication());
		settings.open();
		// Each Robolectric test starts with a fresh application database, so this insert is the
		// only settings row.
		settings.insert(new Settings("1234"));
		settings.close();
		Activity a = Robolectric.buildActivity(ActivatePasscodeActivity.class).setup().get();
		EditText code = (EditText) a.findViewById(R.id.removepasscodetext);
		// A wrong code sets the status message and starts no activity.
		code.setText("4321");
		assertEquals("Invalid Passcode!", ((TextView) a.findViewById(R.id.passcode_status)).getText().toString());
		assertNull(shadowOf(a).getNextStartedActivity());
		// The check runs as the text changes; no button press is needed.
		code.setText("1234");
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
