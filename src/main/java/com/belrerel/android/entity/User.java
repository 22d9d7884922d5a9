/*
 * A user row from the user table; the Cursor constructor reads columns by the positions in
 * DB_COLUMNS and goes through the setters. The three-argument constructor and the setters build a
 * user in code, as the profile test does before inserting one, and leave names, email and company
 * null until they are set.
 */
package com.belrerel.android.entity;

import android.database.Cursor;

public class User {

	public static final String TABLE_NAME = "user";
	public static final String KEY_ID = "id";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_FIRST_NAME = "first_name";
	public static final String KEY_LAST_NAME = "last_name";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_COMPANY_ID = "company_id";

	/**
	 * User(Cursor) reads columns by position, so queries must project them in this order.
	 */
	public static final String[] DB_COLUMNS = new String[] {
			KEY_ID,
			KEY_USERNAME,
			KEY_PASSWORD,
			KEY_FIRST_NAME,
			KEY_LAST_NAME,
			KEY_EMAIL,
			KEY_COMPANY_ID
	};

	private Long id;
	private String username;
	private String password;
	private String firstName;
	private String lastName;
	private String email;
	private Long companyId;

	public User(Cursor c) {
		this.setId(c.getLong(0));
		this.setUsername(c.getString(1));
		this.setPassword(c.getString(2));
		this.setFirstName(c.getString(3));
		this.setLastName(c.getString(4));
		this.setEmail(c.getString(5));
		// company_id is the only column checked for null, so a missing company stays null instead
		// of becoming a number.
		this.setCompanyId(c.isNull(6) ? null : c.getLong(6));
	}

	public User(Long id, String username, String password) {
		this.id = id;
		this.username = username;
		this.password = password;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Long companyId) {
		this.companyId = companyId;
	}
}
