/*
 * Hosts the main screen: three action-bar tabs whose startup tab comes from stored Settings, click
 * handlers that open other screens or email composers, and an exit confirmation popup that
 * replaces the default back behavior. onCreate builds the tabs first, then records the screen
 * width that confirmExit later uses to size its popup, then tries to force the overflow menu. Tab
 * positions are fixed at Dictate 0, Recordings 1 and Settings 2, and onActivityResult relies on
 * those indexes when the recorder or passcode screen returns.
 */
package com.belrerel.android.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrerel.android.constant.ApplicationConstants;
import com.belrerel.android.constant.MessageConstants;
import com.belrerel.android.database.datasource.SettingsDataSource;
import com.belrerel.android.entity.Settings;
import com.belrerel.android.fragment.RecordingListFragment;
import com.belrerel.android.fragment.SettingsFragment;
import com.belrerel.android.listener.TabListener;
import com.belrerel.android.util.DeviceUtil;
import com.belrerel.d2u.R;

import java.lang.reflect.Field;

public class MainActivity extends Activity {

	private ActionBar actionbar;
	private Settings settings;
	/**
	 * Display width in pixels, filled by getScreenSize during onCreate; confirmExit subtracts the
	 * popup margin from it.
	 */
	private int screenWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		createTabs();

		getScreenSize();
		
		forceOverflowMenu();
	}

	/**
	 * Uses reflection to set the framework's static sHasPermanentMenuKey flag to false, so the
	 * action bar shows its overflow menu even on devices with a hardware menu key. A missing or
	 * inaccessible field throws, and the catch swallows it, leaving the default behavior in place.
	 */
	private void forceOverflowMenu() 
	{
	  	try 
	  	{
	  		ViewConfiguration config = ViewConfiguration.get(this);
	  		Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
	  		
	  		if (menuKeyField != null) 
	  		{
	  			menuKeyField.setAccessible(true);
	  			// The field is static, so the config instance passed here only satisfies the
	  			// setBoolean signature.
	  			menuKeyField.setBoolean(config, false);
	  		}
	  	} 
	  	catch (Exception ex) 
	  	{
	  		// Ignore
	  	}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		return true;
	}

	private void createTabs() 
	{
		// Also kept in the settings field; getSettings never returns null because it inserts a
		// default when nothing is saved.
		settings = getSettings();

		String startupWindow = settings.getStartupWindow();

		// ACTIONBAR
		actionbar = getActionBar();
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// TABS
		ActionBar.Tab dictateTab = actionbar.newTab().setText("Dictate");
		ActionBar.Tab recordingsTab = actionbar.newTab().setText("Recordings");
		ActionBar.Tab settingsTab = actionbar.newTab().setText("Settings");

		// TAB ICON
		dictateTab.setIcon(R.drawable.ic_action_dictate);
		recordingsTab.setIcon(R.drawable.ic_action_recordings);
		settingsTab.setIcon(R.drawable.ic_action_settings);

		// TAB LISTENER
		dictateTab.setTabListener(new TabListener(this, "DICTATE", null));
		recordingsTab.setTabListener(new TabListener(this, "RECORDINGS", RecordingListFragment.class));
		settingsTab.setTabListener(new TabListener(this, "SETTINGS", SettingsFragment.class));

		// ADD TABS TO ACTIONBAR
		actionbar.addTab(dictateTab, "dictate".equals(startupWindow));
		// The second argument selects the tab as it is added: a saved startup window of "dictate"
		// selects Dictate, and "list", the default written by getSettings, selects Recordings.
		actionbar.addTab(recordingsTab, "list".equals(startupWindow));
		actionbar.addTab(settingsTab);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if(ApplicationConstants.REQUEST_CODE_RECORDER == requestCode)
		{
			// Returning from the recorder switches to the Recordings tab at index 1, whatever its
			// result code.
			actionbar.setSelectedNavigationItem(1);
		}
		
		if(ApplicationConstants.REQUEST_CODE_PASSCODE == requestCode && resultCode == RESULT_OK)
		{
			// Only when the passcode screen returns RESULT_OK: selecting Recordings and flushing
			// its fragment transaction first makes the switch to Settings a real tab change, so
			// the Settings listener runs again rather than only a reselect callback.
			actionbar.setSelectedNavigationItem(1);
			getFragmentManager().executePendingTransactions();
			actionbar.setSelectedNavigationItem(2);
		}
	}

	private Settings getSettings() 
	{
		SettingsDataSource datasource = new SettingsDataSource(this);
		datasource.open();

		Settings settings = datasource.getSavedSettings();

		// On first launch nothing is saved, so a default with startup window "list" is stored and
		// returned; later launches read it back.
		if (settings == null) 
		{
			settings = new Settings(null, "list");
			datasource.insert(settings);
		}

		datasource.close();

		return settings;
	}

	public void login(View view) 
	{
		startActivity(new Intent(this, LoginActivity.class).putExtra("SETTINGS", true));
	}

	public void about(View view) 
	{
		startActivity(new Intent(this, AboutUsActivity.class));
	}

	public void message(View view) 
	{
		startActivity(new Intent(this, MessageActivity.class));
	}

	public void profile(View view) 
	{
		startActivity(new Intent(this, ProfileActivity.class));
	}
	
	public void share(View view)
	{
		// An empty mailto address leaves the recipient for the user to fill in, and the chooser
		// lets them pick the email app.
		Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
		
		email.putExtra(Intent.EXTRA_SUBJECT, MessageConstants.EMAIL_SHARE_SUBJECT);
		email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(MessageConstants.EMAIL_SHARE_CONTENT));
		
		startActivity(Intent.createChooser(email, "Choose an Email client :"));
	}
	
	public void report(View view)
	{
		// Html.fromHtml turns only the <br /> tags into line breaks; the \n characters become
		// ordinary whitespace. The body puts the version string and device manufacturer and model
		// above a separator for the user's notes.
		StringBuffer sb = new StringBuffer("d2u:" + this.getString(R.string.version)).append("\n")
				.append(DeviceUtil.getManufacturerAndModel()).append("<br /><br />")
				.append("Sorry for any inconvenience. Please include any relevant details you can think of below this line.\n")
				.append("----------------------------------------<br /><br /><br />");
		
		Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", MessageConstants.EMAIL_REPORT_SENDTO, null));
		
		email.putExtra(Intent.EXTRA_SUBJECT, MessageConstants.EMAIL_REPORT_SUBJECT);
		email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(sb.toString()));
		
		startActivity(Intent.createChooser(email, "Choose an Email client :"));
	}
	
	public void passcode(View view) 
	{
		// This request code routes the result to the passcode branch of onActivityResult.
		startActivityForResult(new Intent(this, ApplicationPasscodeActivity.class), ApplicationConstants.REQUEST_CODE_PASSCODE);
	}
	
	@Override
    public void onBackPressed() 
	{
		// Super is not called, so Back never closes the screen directly; only the popup's Yes
		// button finishes it.
		confirmExit();
    }
	
	private void confirmExit()
	{
		LayoutInflater layoutInflater = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.window_start_over, null);
		// Width is the screen width minus a fixed margin; the last argument makes the popup
		// focusable so it takes key and touch input while shown.
		final PopupWindow popup = new PopupWindow(popupView, screenWidth - ApplicationConstants.POPUP_WINDOW_MARGIN, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		
		TextView title = (TextView) popupView.findViewById(R.id.window_start_over_title);
		TextView text = (TextView) popupView.findViewById(R.id.window_start_over_text);
		Button noB = (Button) popupView.findViewById(R.id.window_start_over_no_button);
		Button yesB = (Button) popupView.findViewById(R.id.window_start_over_yes_button);
		
		title.setText("Exit Application");
		text.setText("Are you sure you want to close the d2u app?");
		yesB.setText("Yes");
		noB.setText("No");
		
		noB.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popup.dismiss();
			}
		});
		
		yesB.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popup.dismiss();
				finish();
			}
		});

		popup.setAnimationStyle(android.R.style.Animation_Dialog);
		popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	private void getScreenSize() 
	{
		Display display = getWindowManager().getDefaultDisplay();

		Point screenSize = new Point();

		display.getSize(screenSize);

		screenWidth = screenSize.x;
	}
}
