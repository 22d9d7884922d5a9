/*
 * Shows the saved user's name, username and email, and lets the user change the password, edit
 * details or log out. Each edit opens a dialog whose Update button checks for a network, shows a
 * progress dialog and starts a background task. The task calls UserSettingsHelper, then in
 * onPostExecute dismisses the progress dialog, updates the local data source and reports the
 * outcome. The data source is opened in initComponents and again in onResume, closed in onPause,
 * and reopened by the tasks if they finish while it is closed.
 */
package com.belrerel.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.android.database.datasource.UserDataSource;
import com.belrerel.android.entity.User;
import com.belrerel.android.util.MessageBoxUtil;
import com.belrerel.android.util.UserSettingsHelper;
import com.belrerel.d2u.R;

public class ProfileActivity extends Activity 
{
	/**
	 * Local copy of the stored user; a saved user must exist when the screen opens, since
	 * initComponents reads its fields at once.
	 */
	private User user;
	
	private TextView firstNameText;
	private TextView lastNameText;
	private TextView usernameText;
	private TextView emailText;
	
	private Button editPasswordButton;
	private Button editDetailsButton;
	private Button logoutButton;
	
	/**
	 * EditDetailsTask cancels whatever this holds when it finishes, so it must still be the
	 * details dialog at that point.
	 */
	private Dialog dialog;
	private EditText inputPassword;
	private boolean passwordMatch;
	
	private UserDataSource datasource;
	
	/**
	 * Inputs for ChangePasswordTask, copied on the UI thread when Update is pressed; the details
	 * fields are filled by EditDetailsTask itself.
	 */
	private String username;
	private String firstName;
	private String lastName;
	private String email;
	private String password;
	private String oldPassword;
	private String newPassword;
	private String verifyPassword;
	
	private EditText inputFirstName;
	private EditText inputLastName;
	private EditText inputEmail;
	
	private Dialog passwordDialog;
	
	private EditText inputOldPassword;
	private EditText inputNewPassword;
	private EditText inputVerifyPassword;
	
	private ProgressDialog progressDialog;
	
	private static final int NO_OF_PARAMETER = 2;
	
	private static final String SUCCESS = "success";
	private static final String ERROR = "error";
	private static final String INVALID = "invalid";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		
		initComponents();
	}	
	
	
	
	private void initComponents()
	{
		datasource = new UserDataSource(getApplicationContext());
		datasource.open();
		
		user = datasource.getSavedUser();
		
		firstNameText = (TextView) findViewById(R.id.firstNameText);
		firstNameText.setText(user.getFirstName());
		
		lastNameText = (TextView) findViewById(R.id.lastNameText);
		lastNameText.setText(user.getLastName());
		
		usernameText = (TextView) findViewById(R.id.savedUsername);
		usernameText.setText(user.getUsername());
		
		emailText = (TextView) findViewById(R.id.emailText);
		emailText.setText(user.getEmail());
		
		editPasswordButton = (Button) findViewById(R.id.editPasswordButton);
		editPasswordButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick (View v)
			{
				editPassword();
			}
		});
		
		editDetailsButton = (Button) findViewById(R.id.editDetailsButton);
		editDetailsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick (View v)
			{
				editDetails();
			}
		});
		
		logoutButton = (Button) findViewById(R.id.logoutButton);
		logoutButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick (View v)
			{
				showLogoutDialog();
			}
		});
	}
	
	private void showLogoutDialog()
	{
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		
		dialog.setTitle("Confirm Logout");
		dialog.setMessage("Are you sure you want to logout?");
		
		
		
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick (DialogInterface dialog, int which)
			{
				// Deletes all rows of the user data source so no saved login remains; finish drops
				// this screen from the back stack.
				datasource.deleteAll();
				Intent i = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(i);
				finish();
			}
		});
		
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick (DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		
		dialog.setIcon(R.drawable.ic_launcher);
		dialog.show();
	}
	
	private void matchPassword()
	{
		passwordMatch = false;
			
		dialog = new Dialog(this);
		dialog.setTitle("User Check");
		dialog.setContentView(R.layout.checkpassword);
		inputPassword  = (EditText) dialog.findViewById(R.id.checkpassword_InputPassword);
		
		Button cancelB = (Button) dialog.findViewById(R.id.checkpassword_Cancel);
		cancelB.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
		
		Button okayB = (Button) dialog.findViewById(R.id.checkpassword_Okay);
		okayB.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				String savedPassword = user.getPassword();
				
				if(savedPassword.equals(inputPassword.getText().toString()))
				{
					passwordMatch = true;
					dialog.dismiss();
					editPassword();
				}
				else
				{
					Toast.makeText(getBaseContext(), "Password not match.", Toast.LENGTH_LONG).show();
				}
				
			}
		});

		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
		dialog.show();
	}
	
	public void editPassword()
	{
		passwordDialog = new Dialog(this);
		passwordDialog.setTitle("Edit Password");
		passwordDialog.setContentView(R.layout.profile_edit_password);
		inputOldPassword = (EditText) passwordDialog.findViewById(R.id.edit_oldPassword);
		inputNewPassword = (EditText) passwordDialog.findViewById(R.id.edit_newPassword);
		inputVerifyPassword = (EditText) passwordDialog.findViewById(R.id.edit_verifyPassword);
		
		Button cancelB = (Button) passwordDialog.findViewById(R.id.editpass_Cancel);
		cancelB.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				passwordDialog.cancel();
			}
		});
		
		Button updateB = (Button) passwordDialog.findViewById(R.id.editpass_Update);
		updateB.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Copied into fields because ChangePasswordTask reads them from the activity, not
				// from task parameters.
				username = user.getUsername();
				oldPassword = inputOldPassword.getText().toString();
				newPassword = inputNewPassword.getText().toString();
				verifyPassword = inputVerifyPassword.getText().toString();
				
				// The connection check comes first; with a connection, an empty old or new
				// password is rejected here, while the verify field is compared inside the task.
				if(hasConnection())
				{
					if (newPassword.length() != 0 && oldPassword.length() != 0) 
					{
						// The fourth argument marks the progress as indeterminate; the dialog
						// stays until onPostExecute dismisses it.
						progressDialog = ProgressDialog.show(ProfileActivity.this, "Updating User", "Please wait...", true);
						new ChangePasswordTask().execute();
					} 
					else 
					{
						MessageBoxUtil.showMessage(ProfileActivity.this
								, "Invalid"
								, "Password is invalid.");
					}
				}
				else
				{
					MessageBoxUtil.showMessage(ProfileActivity.this, "No Internet Connection", "Please check your connection settings.");
				}
			}
		});

		passwordDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		passwordDialog.show();
	}
	
	private void editDetails()
	{
		dialog = new Dialog(this);
		dialog.setTitle("Edit Details");
		dialog.setContentView(R.layout.profile_edit_details);
		inputFirstName = (EditText) dialog.findViewById(R.id.edit_firstName);
		inputFirstName.setText(user.getFirstName());
		inputLastName = (EditText) dialog.findViewById(R.id.edit_lastName);
		inputLastName.setText(user.getLastName());
		inputEmail = (EditText) dialog.findViewById(R.id.edit_email);
		inputEmail.setText(user.getEmail());
		
		Button cancelB = (Button) dialog.findViewById(R.id.editdetails_Cancel);
		cancelB.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialog.cancel();
			}
		});
		
		Button updateB = (Button) dialog.findViewById(R.id.editdetails_Update);
		updateB.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(hasConnection())
				{
					progressDialog = ProgressDialog.show(ProfileActivity.this, "Updating User", "Please wait...", true);
					// The task reads the input fields itself, so nothing is passed to execute.
					new EditDetailsTask().execute();
				}
				else
				{
					MessageBoxUtil.showMessage(ProfileActivity.this, "No Connectivity", "Please check your internet connection");
				}
			}
		});

		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}
	
	private boolean hasConnection() 
	{
		// getActiveNetworkInfo returns null when no network is active, so the null test must come
		// first; the network must then be both available and connected.
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		return (conMgr.getActiveNetworkInfo() != null 
				&& conMgr.getActiveNetworkInfo().isAvailable() 
				&& conMgr.getActiveNetworkInfo().isConnected());
	}
	
	@Override
	protected void onResume() 
	{
		// Paired with onPause: the source is closed whenever the screen leaves the foreground and
		// reopened when it returns.
		datasource.open();
		super.onResume();
	}

	@Override
	protected void onPause() 
	{
		datasource.close();
		super.onPause();
	}
	
	class ChangePasswordTask extends AsyncTask<Void, Void, Integer>
	{
		/**
		 * Result codes for onPostExecute; inside the task this SUCCESS shadows the activity's
		 * string constant of the same name.
		 */
		private Integer SUCCESS = Integer.valueOf(1);
		private Integer PASSWORDS_NOT_MATCH = Integer.valueOf(2);
		private Integer INCORRECT_PASSWORD = Integer.valueOf(3);
		
		@Override
		protected Integer doInBackground(Void... parameter) 
		{
			
			// The mismatch is caught locally, with no network call. Example: new "abc" with verify
			// "abd" returns 2, so the mismatch message is shown and the edit dialog stays open.
			if (!newPassword.equals(verifyPassword)) 
			{
				return PASSWORDS_NOT_MATCH;
			}
			else
			{
				// Any false from the helper is reported as an incorrect password.
				return UserSettingsHelper.changePassword(username, oldPassword, newPassword, verifyPassword) ? SUCCESS : INCORRECT_PASSWORD; 
			}
		}

		@Override
		protected void onPostExecute(Integer response) 
		{
			if (progressDialog.isShowing()) 
			{
				progressDialog.dismiss();
			}

			if (PASSWORDS_NOT_MATCH.equals(response)) 
			{
				MessageBoxUtil.showMessage(ProfileActivity.this
						, "Change Password Failed!"
						, "New passwords do not match.");
			} 
			else if (INCORRECT_PASSWORD.equals(response))
			{
				MessageBoxUtil.showMessage(ProfileActivity.this
						, "Change Password Failed!"
						, "Input password is incorrect.");
			}
			else if (SUCCESS.equals(response)) 
			{
				MessageBoxUtil.showMessage(ProfileActivity.this
						, "Change Password Success."
						, "You have successfully change your password.");
				
				// The new password reaches the local record only on success, and the edit dialog
				// closes only if that update returns true; otherwise it stays open for another
				// try.
				user.setPassword(newPassword);
				
				// onPause closes the data source, so a task that ends while the screen is away reopens it.
				if (!datasource.isOpen())
				{
					datasource.open();
				}
				if(datasource.update(user))
				{
					passwordDialog.dismiss();
				}
			}
		}
	}
	
	class EditDetailsTask extends AsyncTask<Void, Void, Boolean>
	{	
		@Override
		protected Boolean doInBackground(Void... parameter) 
		{	
			// Reads the dialog's inputs and writes them onto the shared user object before the
			// server call, so the in-memory user holds the edits even if the call fails.
			firstName = inputFirstName.getText().toString();
			lastName = inputLastName.getText().toString();
			email = inputEmail.getText().toString();
			
			user.setFirstName(firstName);
			user.setLastName(lastName);
			user.setEmail(email);
			
			return UserSettingsHelper.changeDetails(user);
			
			
		}

		@Override
		protected void onPostExecute(Boolean response) 
		{	
			// onPause closes the data source, so a task that ends while the screen is away reopens it.
			if (!datasource.isOpen())
			{
				datasource.open();
			}
			// Only a successful server update is written to the data source.
			if (response) 
			{
				datasource.update(user);
			}
			
			// Reloading replaces the in-memory user with the stored one: after a failure this
			// drops the edits made in doInBackground, so the labels show the stored values.
			user = datasource.getSavedUser();
			
			firstNameText.setText(user.getFirstName());
			lastNameText.setText(user.getLastName());
			emailText.setText(user.getEmail());
			
			if (progressDialog.isShowing()) 
			{
				progressDialog.dismiss();
			}
			
			// The details dialog closes on both success and failure; the message box that follows
			// tells which.
			dialog.cancel();
			
			if(response)
			{
				MessageBoxUtil.showMessage(ProfileActivity.this
						, "Update Success"
						, "User has been successfully updated.");
			}
			else
			{
				MessageBoxUtil.showMessage(ProfileActivity.this
						, "Update Failed"
						, "User has not been updated.");
			}
		}
	}
}
