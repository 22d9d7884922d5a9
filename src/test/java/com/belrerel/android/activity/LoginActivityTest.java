/*
 * Robolectric tests of LoginActivity against the TranscriptionServer that ServerRule starts. The
 * static helpers fill the form, press buttons by label, read the saved user and wait for the
 * switch to MainActivity; LoginWithoutServerTest reuses them. The tests cover a successful login
 * that stores the user, the reason shown for each refused login, a prefilled relogin from
 * settings, and the links on the form.
 */
package com.belrerel.android.activity;

import static com.belrerel.android.activity.RecorderSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belrerel.android.ServerRule;
import com.belrerel.android.constant.ApplicationConstants;
import com.belrerel.android.database.datasource.UserDataSource;
import com.belrerel.android.entity.User;
import com.belrerel.d2u.R;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Looks only at the direct children of the first view inside the content frame, and clicks
	 * every Button whose text equals the label. A button nested deeper in the layout is never
	 * found, and nothing fails when no button matches.
	 */
	static void click(Activity a, String label) {
		ViewGroup form = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < form.getChildCount(); i++) {
			if (form.getChildAt(i) instanceof Button && label.equals(((Button) form.getChildAt(i)).getText().toString())) {
				form.getChildAt(i).performClick();
			}
		}
	}

	static void login(Activity a, String username, String password) {
		((EditText) a.findViewById(R.id.input_username)).setText(username);
		((EditText) a.findViewById(R.id.input_password)).setText(password);
		click(a, "Login");
	}

	/**
	 * Returns null when no user has been stored; refusedLoginsSayWhy relies on that.
	 */
	static User savedUser() {
		UserDataSource users = new UserDataSource(RuntimeEnvironment.getApplication());
		users.open();
		User user = users.getSavedUser();
		users.close();
		return user;
	}

	static void assertOpensMain(Activity a) throws InterruptedException {
		// The login answer arrives asynchronously, so the test polls until the activity finishes
		// before it reads the started intent.
		waitFor(() -> a.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void formLoginAgainstServerStoresUserAndOpensMain() throws Exception {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login(a, "demo", "demo123");
		assertOpensMain(a);
		assertEquals("demo", savedUser().getUsername());
		assertEquals("demo123", savedUser().getPassword());
	}

	@Test
	public void refusedLoginsSayWhy() throws Exception {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each case is username, password and the expected toast. Blank fields are checked first;
		// the rest depend on the accounts in stubs/users.txt.
		String[][] cases = { { "", "x", "Please input your username" }, { "demo", "", "Please input your password" },
				{ "demo", "wrong", "Incorrect password" }, { "nobody", "x", "Invalid username" },
				{ "inactive", "pass123", "User is inactive" } };
		for (String[] c : cases) {
			// The count before each attempt lets the wait see this attempt's toast and not the
			// previous case's.
			int shown = ShadowToast.shownToastCount();
			login(a, c[0], c[1]);
			waitFor(() -> ShadowToast.shownToastCount() > shown);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// No refusal closes the form or stores a user.
		assertFalse(a.isFinishing());
		assertNull(savedUser());
	}

	@Test
	public void reloginFromSettingsIsPrefilledAndLogsInByMenu() throws Exception {
		UserDataSource users = new UserDataSource(RuntimeEnvironment.getApplication());
		users.open();
		// With a saved user and the SETTINGS extra, the form is shown prefilled. Without the
		// extra, LoginWithoutServerTest shows that a saved user skips the form.
		users.insert(new User(1L, "demo", "demo123"));
		users.close();
		Activity a = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("SETTINGS", true)).setup().get();
		assertEquals("demo", ((EditText) a.findViewById(R.id.input_username)).getText().toString());
		assertEquals("demo123", ((EditText) a.findViewById(R.id.input_password)).getText().toString());
		assertNotNull(shadowOf(a).getOptionsMenu().findItem(R.id.action_login));
		// Logging in from the action-bar item reaches MainActivity just as the Login button does.
		shadowOf(a).clickMenuItem(R.id.action_login);
		assertOpensMain(a);
	}

	@Test
	public void linksOpenRegisterPageBrowserAndMailChooser() {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(a, "Register");
		Intent register = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), register.getComponent().getClassName());
		// Register opens the in-app WebViewActivity with the register address in the URL extra.
		// Learn More goes to an external browser, and Report a Problem goes through a chooser
		// wrapping a SENDTO mailto intent.
		assertEquals(ApplicationConstants.REGISTER_URL, register.getStringExtra("URL"));
		click(a, "Learn More");
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http", browser.getData().getScheme());
		click(a, "Report a Problem");
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
	}
}
