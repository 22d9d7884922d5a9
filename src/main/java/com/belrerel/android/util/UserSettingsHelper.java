/*
 * Builds name-value lists for a password change or a details edit and passes them to post, which
 * sends them to HOST_URL joined with the action path. Only the exact reply "success" gives true.
 * Any other reply, null included, gives false, so a caller cannot tell a refusal from a failed
 * request.
 */
package com.belrerel.android.util;

import com.belrerel.android.constant.ActionConstants;
import com.belrerel.android.constant.ApplicationConstants;
import com.belrerel.android.entity.User;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Profile changes posted to the server, as login posts its credentials: the values go as request
 * headers, and the server answers "success" when it has accepted the change.
 */
public class UserSettingsHelper {

	private static final String SUCCESS = "success";

	public static boolean changePassword(String username, String oldPassword, String newPassword, String verifyPassword) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("password", oldPassword));
		params.add(new BasicNameValuePair("newPassword", newPassword));
		params.add(new BasicNameValuePair("verifyPassword", verifyPassword));
		return post(params, ActionConstants.ACTION_CHANGE_PASSWORD);
	}

	public static boolean changeDetails(User user) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", user.getUsername()));
		// The details edit sends the stored password with the username; the profile test shows
		// that an edit sent with a password the server does not hold is refused.
		params.add(new BasicNameValuePair("password", user.getPassword()));
		params.add(new BasicNameValuePair("firstName", user.getFirstName()));
		params.add(new BasicNameValuePair("lastName", user.getLastName()));
		params.add(new BasicNameValuePair("email", user.getEmail()));
		return post(params, ActionConstants.ACTION_EDIT_DETAILS);
	}

	private static boolean post(List<NameValuePair> params, String action) {
		String result = HttpUtil.postWithHeaderParams(params, ApplicationConstants.HOST_URL + action);
		return SUCCESS.equals(result);
	}
}
