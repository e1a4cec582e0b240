package com.amazon.alta.h2clientservice.controllers;

import android.util.Log;

import com.amazon.alta.h2clientservice.database.DatabaseOpenHelper;
import com.amazon.alta.h2clientservice.models.HouseholdModel;
import com.amazon.alta.h2shared.helpers.ConfigHelper;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.UserState;
import com.amazon.alta.h2shared.utils.Utils;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * A class containing business logic associated with persisting household information to
 * on-device storage and to system settings.
 */
public class PersistenceController implements Observer {
	private static final String TAG = Utils.getTag(PersistenceController.class);
	/**
	 * Both helpers are static and are replaced by every constructor call. The static methods
	 * therefore use whichever instance was constructed last. mConfigHelper stays null until the
	 * first construction.
	 */
	private static ConfigHelper mConfigHelper;
	private static DatabaseOpenHelper mDatabaseOpenHelper = new DatabaseOpenHelper();

	/**
	 * Instantiates a {@link PersistenceController}.
	 *
	 * @param databaseOpenHelper The {@link DatabaseOpenHelper} with which we'll use to persist our
	 *                           data.
	 * @param configHelper The {@link ConfigHelper} with which we'll use to persist our data.
	 */
	public PersistenceController(final DatabaseOpenHelper databaseOpenHelper, final ConfigHelper configHelper) {
		mDatabaseOpenHelper = databaseOpenHelper;
		mConfigHelper = configHelper;
	}
	public static List<AmazonUser> readUsers() {
		return mDatabaseOpenHelper.getHouseholdMembersTable().readUsers(mDatabaseOpenHelper.getDatabase());
	}
	private static boolean writeUser(final AmazonUser user) {
		// Secure settings are written before the database row, even if the row write later reports
		// failure.
		writeSecureSettings(user);
		return mDatabaseOpenHelper.getHouseholdMembersTable().writeUser(mDatabaseOpenHelper.getDatabase(), user);
	}
	private static void writeSecureSettings(final AmazonUser user) {
		// CLOUD users, and users without an Android id, get no system settings, only the database
		// row.
		if (user.getState() != UserState.CLOUD) {
			final Integer androidId = user.getAndroidId();

			if (null != androidId) {
				mConfigHelper.setHouseholdRole(androidId, user.getRole());
				mConfigHelper.setUserState(androidId, user.getState());
				// The KFT flag mirrors whether the user's experience is safemode.
				mConfigHelper.setKFTStateForUser(androidId, user.getUserExperience().isSafemodeExperience());

				mConfigHelper.setExperienceForUser(androidId, user.getUserExperience());
			}
		}
	}

	/**
	 * Persists the supplied {@link HouseholdModel} to disk, and if necessary changes system
	 * settings to reflect updated User state.
	 */
	@Override
	public void update(final Observable observable, final Object data) {
		if (observable instanceof HouseholdModel) {
			final HouseholdModel model = (HouseholdModel)observable;
			// A null collection counts as zero here only for the log line. The loops below iterate
			// the collections directly.
			final int numAdded = model.getAddedItems() != null ? model.getAddedItems().size() : 0;
			final int numModified = model.getModifiedItems() != null ? model.getModifiedItems().size() : 0;
			final int numRemoved = model.getRemovedItems() != null ? model.getRemovedItems().size() : 0;

			Log.i(TAG, "Processing HouseholdModel changes (added=" + numAdded
					+ ", modified=" + numModified + ", removed=" + numRemoved + ").");

			/*
			 * Process removals first
			 */
			for (final AmazonUser user : model.getRemovedItems()) {
				// Removals run first, so no row written later in this pass can be deleted by them.
				mDatabaseOpenHelper.getHouseholdMembersTable().removeUser(mDatabaseOpenHelper.getDatabase(), user);
			}

			/*
			 * Process additions second
			 */
			for (final AmazonUser user : model.getAddedItems()) {
				writeUser(user);
			}

			/*
			 * Process modifications third
			 */

			// Persist all the users who have been modified, promoting adults that have a stored
			// pending (temp) user.
			for (final AmazonUser user : model.getModifiedItems()) {
				// An adult with a pendingId may replace a stored temporary user under that id.
				if ((user.getRole() == HouseholdRole.ADULT) && (Utils.isNotEmpty(user.getPendingId()))) {
					final AmazonUser temp = mDatabaseOpenHelper.getHouseholdMembersTable().readUser(mDatabaseOpenHelper.getDatabase(), user.getPendingId());
					if (temp != null) {
						// There is in fact a temporary user which needs to be promoted
						writeSecureSettings(user);
						mDatabaseOpenHelper.getHouseholdMembersTable().promoteUser(mDatabaseOpenHelper.getDatabase(), user);
					} else {
						// No stored pending user, so we do a normal write
						writeUser(user);
					}
				} else {
					// do a normal write for users who are not pending adults
					writeUser(user);
				}
			}
		}
	}
}
