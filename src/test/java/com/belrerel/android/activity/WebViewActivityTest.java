/*
 * Checks that the web view screen loads the address passed under the URL extra, falls back to the
 * jobs page when there is no extra, and finishes on the up button. loaded reads the last URL that
 * Robolectric's shadow recorded for the content web view.
 */
package com.belrerel.android.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.belrerel.android.constant.ApplicationConstants;
import com.belrerel.d2u.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	static String loaded(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webview_content)).getLastLoadedUrl();
	}

	@Test
	public void loadsGivenAddressAndUpFinishes() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("URL",
				ApplicationConstants.REGISTER_URL);
		Activity a = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals(ApplicationConstants.REGISTER_URL, loaded(a));
		// android.R.id.home is the action bar's up item; clicking it must make the activity
		// finish.
		shadowOf(a).clickMenuItem(android.R.id.home);
		assertTrue(a.isFinishing());
	}

	@Test
	public void withoutAddressLoadsJobsPage() {
		assertEquals(ApplicationConstants.JOBS_URL, loaded(Robolectric.buildActivity(WebViewActivity.class).setup().get()));
	}
}
