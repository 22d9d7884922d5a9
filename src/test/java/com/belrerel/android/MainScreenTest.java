/*
 * Drives the main screen under Robolectric through startup, its tabs and the exit question. The
 * list fragment must show first and the stored startup window must be "list". Tab 0 must start
 * RecorderActivity for a result, and after that result comes back cancelled, index 1 must be
 * selected. Tab 2 must show SettingsFragment, and Back must ask before exiting, with No keeping
 * the activity and Yes finishing it.
 */
package com.belrerel.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrerel.android.activity.MainActivity;
import com.belrerel.android.activity.RecorderActivity;
import com.belrerel.android.database.datasource.SettingsDataSource;
import com.belrerel.android.fragment.RecordingListFragment;
import com.belrerel.android.fragment.SettingsFragment;
import com.belrerel.d2u.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void mainScreenTabsAndExit() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling runs the pending fragment transaction, so the container holds its fragment before
		// the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof RecordingListFragment);
		SettingsDataSource ds = new SettingsDataSource(main);
		ds.open();
		assertEquals("list", ds.getSavedSettings().getStartupWindow());
		ds.close();

		main.getActionBar().setSelectedNavigationItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(RecorderActivity.class.getName(), started.intent.getComponent().getClassName());
		// The request code that the recorder tab starts its activity with.
		assertEquals(1000, started.requestCode);
		// Feeding back a cancelled result runs the activity's result handling, which the next
		// check depends on.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, main.getActionBar().getSelectedNavigationIndex());

		main.getActionBar().setSelectedNavigationItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);

		main.onBackPressed();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.window_start_over_no_button).performClick();
		// No closes the popup and leaves the activity running.
		assertFalse(popup.isShowing() || main.isFinishing());
		main.onBackPressed();
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// A second Back shows the exit popup again.
		assertTrue(popup.isShowing());
		// The window manager refuses a popup whose window has no token.
		assertNotNull(((WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).token);
		assertEquals("Exit Application", ((TextView) popup.getContentView().findViewById(R.id.window_start_over_title)).getText().toString());
		popup.getContentView().findViewById(R.id.window_start_over_yes_button).performClick();
		// Yes runs the exit action, which finishes the main activity.
		assertTrue(main.isFinishing());
	}
}
