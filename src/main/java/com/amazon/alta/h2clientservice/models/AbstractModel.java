package com.amazon.alta.h2clientservice.models;

import android.util.Log;

import com.amazon.alta.h2clientservice.controllers.reconcilers.IReconciler;
import com.amazon.alta.h2shared.utils.Utils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Observable;

/**
 * This class manages the contained items.
 * For models with indexed data please see {@link com.amazon.alta.h2clientservice.models.HouseholdModel}
 *
 * @param <ITEM_TYPE>
 *         The type of the items held by the model.
 */
public abstract class AbstractModel<ITEM_TYPE> extends Observable {

    /**
     * Log tag shared by all models.
     */
    private static final String TAG = Utils.getTag(AbstractModel.class);

    /**
     * A set of all items in the model.
     */
    final Collection<ITEM_TYPE> mItems;

    /**
     * This model's snapshot, used to understand what has changed before and after an update. Will be null if no
     * transaction is running.
     */
    private AbstractModel<ITEM_TYPE> mTransactionSnapshot;

    /**
     * The result of the last completed transaction.
     */
    private IReconciler<ITEM_TYPE> mTransactionResult;

    /**
     * Constructor
     */
    public AbstractModel() {
        // Items are kept in a HashSet, so items that are equal are stored once.
        mItems = new HashSet<>();
    }

    /**
     * Factory method to create an instance of AbstractModel's implementing class.
     *
     * @return A snapshot of this model.
     */
    protected abstract AbstractModel<ITEM_TYPE> createSnapshot();

    /**
     * Factory method to create an instance of IReconciler for a model implementation.
     *
     * @return IReconciler
     */
    protected abstract IReconciler<ITEM_TYPE> getReconciler();

    /**
     * Queries if the model has any items.
     *
     * @return boolean
     */
    public final boolean isEmpty() {
        return mItems.isEmpty();
    }

    /**
     * Start a transaction to support making multiple updates to the model, and tracking changes.
     */
    public final void startTransaction() {
        // A second start without an end replaces the earlier snapshot, so changes made since that
        // first start are not reported separately.
        if (withinTransaction()) {
            Log.w(TAG, "Started model transaction without ending previous transaction.");
        }

        mTransactionSnapshot = createSnapshot();
        // Clearing the last result makes the added, modified and removed getters return empty sets
        // until this transaction ends.
        mTransactionResult = null;
    }

    /**
     * Query if a model is within a transaction.
     *
     * @return boolean
     */
    private boolean withinTransaction() {
        return (null != mTransactionSnapshot);
    }

    /**
     * Denote the end of a transaction, and notify observers if any changes occurred.
     *
     * @return True if the transaction changed the model, false otherwise.
     */
    public final boolean endTransaction() {
        boolean success = false;

        if (!withinTransaction()) {
            Log.w(TAG, "Ended model transaction without starting transaction first.");
        } else {
            // The reconciler itself is kept as the result, so the getters report whatever it holds
            // from this reconcile call.
            mTransactionResult = getReconciler();
            success = mTransactionResult.reconcile(mTransactionSnapshot, this);
            // The snapshot is cleared before observers are notified, so observers see the model
            // outside any transaction.
            mTransactionSnapshot = null;
            if (success) {
                // Observable sends nothing unless setChanged is called first.
                setChanged();
                notifyObservers();
            }
        }

        return success;
    }

    /**
     * Add a new item to the model.
     *
     * @param item
     *         ITEM_TYPE
     */
    public void add(final ITEM_TYPE item) {
        // Null items are ignored rather than stored.
        if (item != null) {
            mItems.add(item);
        }
    }

    /**
     * Remove an item from the model.
     *
     * @param item
     *         ITEM_TYPE
     */
    public void remove(final ITEM_TYPE item) {
        if (item != null) {
            mItems.remove(item);
        }
    }

    /**
     * Clears all items.
     */
    public void clear() {
        mItems.clear();
    }

    /**
     * Get all items in the model.
     *
     * @return Collection of ITEM_TYPE
     */
    public final Collection<ITEM_TYPE> getItems() {
        // Returns the backing collection itself, not a copy.
        return mItems;
    }

    /**
     * The items that were added as part of the last completed transaction.
     *
     * @return A collection of the items that were added as part of an update. This will be empty if an update has not
     * been completed.
     */
    public final Collection<ITEM_TYPE> getAddedItems() {
        Collection<ITEM_TYPE> items;

        if (mTransactionResult == null) {
            items = Collections.emptySet();
        } else {
            items = mTransactionResult.getAddedItems();
        }

        return items;
    }

    /**
     * The items that were modified as part of the last completed transaction, as reported by the reconciler.
     *
     * @return A collection of the items which were modified as part of the update. This will be empty if an update
     * has not been completed.
     */
    public final Collection<ITEM_TYPE> getModifiedItems() {
        Collection<ITEM_TYPE> items;

        if (mTransactionResult == null) {
            items = Collections.emptySet();
        } else {
            items = mTransactionResult.getModifiedItems();
        }

        return items;
    }

    /**
     * The items that were removed as part of the last completed transaction.
     *
     * @return A collection of the items which were removed as part of the update. This will be empty if an update has
     * not been completed.
     */
    public final Collection<ITEM_TYPE> getRemovedItems() {
        Collection<ITEM_TYPE> items;

        if (mTransactionResult == null) {
            items = Collections.emptySet();
        } else {
            items = mTransactionResult.getRemovedItems();
        }

        return items;
    }

    /**
     * Convert the model into its string representation.
     *
     * @return String
     */
    @Override
    public String toString() {
        // Returns null rather than "[]" when there is no item collection.
        if (mItems == null) {
            return null;
        }

        return mItems.toString();
    }

}
