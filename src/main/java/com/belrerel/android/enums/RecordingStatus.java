/*
 * Lists the upload states of a recording, each with the drawable shown for it in the list; the
 * stored text is the constant's name, so renaming a constant changes what stored rows must hold.
 */
package com.belrerel.android.enums;

import com.belrerel.d2u.R;

public enum RecordingStatus {

	NEW(R.drawable.status_new),
	PARTIAL(R.drawable.status_partial),
	COMPLETE(R.drawable.status_uploaded),
	FAILED(R.drawable.status_failed);

	private final int resourceId;

	private RecordingStatus(int resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * The value stored in the status column; valueOf reads it back.
	 */
	public String getName() {
		return name();
	}

	/**
	 * The list's status icon.
	 */
	public int getResourceId() {
		return resourceId;
	}
}
