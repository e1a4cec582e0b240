package com.amazon.alta.h2clientservice.controllers.reconcilers;

import android.util.Log;

import com.amazon.alta.h2clientservice.models.AbstractModel;
import com.amazon.alta.h2clientservice.models.MAPModel;
import com.amazon.alta.h2shared.utils.Utils;

import java.util.Collection;
import java.util.HashSet;

/**
 * A simple {@link MAPReconciler}.  The {@link MAPReconciler} will generate
 * a list of accounts which should be "added" to the local, base {@link MAPModel}, versus a list
 * of accounts which should be "removed".
 */
public class MAPReconciler implements IReconciler<String> {
	private static final String TAG = Utils.getTag(MAPReconciler.class);
	private final Collection<String> mAddedAccounts = new HashSet<String>();
	private final Collection<String> mRemovedAccounts = new HashSet<String>();
	private boolean mCORChanged;
	private boolean mPFMChanged;

	@Override
	public final boolean reconcile(final AbstractModel<String> oldModel, final AbstractModel<String> newModel) {
		mAddedAccounts.clear();
		mRemovedAccounts.clear();
		mCORChanged = false;
		mPFMChanged = false;

		final Collection<String> oldAccounts = oldModel.getItems();
		final Collection<String> newAccounts = newModel.getItems();

		if (Utils.isNullOrEmpty(oldAccounts) && Utils.isNullOrEmpty(newAccounts)) {
			// Both models are empty, so there is nothing to reconcile
		} else if (Utils.isNullOrEmpty(newAccounts)) {
			Log.i(TAG, "MAPReconciler detected an empty new MAPModel, " +
					"this means the device should be wiped of everyone but user 0.");
			// An empty new model means every old account is removed and none are added.
			mRemovedAccounts.addAll(oldAccounts);
		} else {
			// Accounts only in the new model were added
			mAddedAccounts.addAll(newAccounts);
			// Example: old {a,b}, new {b,c} gives added {c} and removed {a}.
			mAddedAccounts.removeAll(oldAccounts);

			// Accounts only in the old model were removed
			mRemovedAccounts.addAll(oldAccounts);
			mRemovedAccounts.removeAll(newAccounts);

			if (mAddedAccounts.size() + mRemovedAccounts.size() > 0) {
				Log.i(TAG, "MAPReconciler detected a diff between old and new MAPModels " +
						"(added=" + mAddedAccounts.size() + ", removed=" + mRemovedAccounts.size() + ").");
			}
		}

		// Reconcile differences in COR/PFM independent from the actual results of the account reconciliation
		final MAPModel oldMAPModel = (MAPModel)oldModel;
		final MAPModel newMAPModel = (MAPModel)newModel;

		// A COR change counts only when both sides are non-empty, so going from empty to a value
		// is not a change. The same rule applies to PFM below.
		mCORChanged = Utils.isNotEmpty(oldMAPModel.getCOR()) && Utils.isNotEmpty(newMAPModel.getCOR())
				&& !oldMAPModel.getCOR().equals(newMAPModel.getCOR());
		mPFMChanged = Utils.isNotEmpty(oldMAPModel.getPFM()) && Utils.isNotEmpty(newMAPModel.getPFM())
				&& !oldMAPModel.getPFM().equals(newMAPModel.getPFM());

		// COR and PFM changes do not affect this result. Callers must read corChanged and
		// pfmChanged separately.
		return (mAddedAccounts.size() + mRemovedAccounts.size()) > 0;
	}

	@Override
	public final Collection<String> getAddedItems() {
		return mAddedAccounts;
	}

	@Override
	public final Collection<String> getRemovedItems() {
		return mRemovedAccounts;
	}

	@Override
	public final Collection<String> getModifiedItems() {
		// This reconciler tracks only additions and removals. Callers must not ask it for
		// modifications.
		throw new UnsupportedOperationException();
	}

	public final boolean corChanged() {
		return mCORChanged;
	}

	public final boolean pfmChanged() {
		return mPFMChanged;
	}
}
