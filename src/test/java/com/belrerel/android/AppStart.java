/*
 * Follows the app's startup chain under Robolectric. The launcher intent builds the first
 * activity, and each intent started after it is built in turn until none is pending. The last
 * activity is reported as the one in front, and print walks its view tree depth-first, listing the
 * visible texts. Nothing is asserted, so the output is meant to be read.
 */
package com.belrerel.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrerel.android.activity.ActivatePasscodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android's launcher would, under Robolectric: creates ActivatePasscodeActivity,
 * starts each activity that it hands on to, and prints the activity in front and the texts it
 * shows. Not part of the test run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup runs create, start and resume, so an activity that hands on in any of these has
		// already queued its next intent.
		Activity front = Robolectric.buildActivity(ActivatePasscodeActivity.class, intent).setup().get();
		Intent next;
		// getNextStartedActivity removes the intent it returns, so each intent is built once and
		// the loop stops when the newest activity started nothing.
		while ((next = shadowOf(front).getNextStartedActivity()) != null) {
			Class<? extends Activity> started = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			front = Robolectric.buildActivity(started, next).setup().get();
			// Runs posted main-thread work, so starts queued through a handler are seen on the
			// next check.
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("In front: " + front.getClass().getSimpleName());
		print(front.getWindow().getDecorView());
	}

	private static void print(View view) {
		// An invisible view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty text shows its hint in brackets; with no hint either, it prints [null].
			String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
			System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
