package com.amazon.alta.h2clientservice.controllers;

import android.content.Intent;

import com.amazon.alta.h2clientservice.models.HouseholdModel;
import com.amazon.alta.h2shared.helpers.UserHelper;

import java.util.Observable;
import java.util.Observer;

public final class NotificationController implements Observer {
	private final UserHelper mUserHelper;

	/**
	 * Broadcasts an intent whenever the {@link HouseholdModel} changes.
	 *
	 * @param userHelper an instance of {@link UserHelper} for sending broadcasts
	 */
	public NotificationController(final UserHelper userHelper) {
		mUserHelper = userHelper;
	}

	@Override
	public final void update(final Observable observable, final Object data) {
		// Only HouseholdModel changes produce a broadcast. Other observables are ignored.
		if (observable instanceof HouseholdModel) {
			final Intent newIntent = new Intent("com.amazon.alta.HOUSEHOLD_MODIFIED");
			// One broadcast is sent per notification, whatever the change data holds.
			mUserHelper.sendBroadcastAsUser(newIntent);
		}
	}
}
