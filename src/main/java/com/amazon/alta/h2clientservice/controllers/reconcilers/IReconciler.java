/*
 * Describes comparing an old model with a new one, then reading the added, modified and removed
 * items found.
 */
package com.amazon.alta.h2clientservice.controllers.reconcilers;

import com.amazon.alta.h2clientservice.models.AbstractModel;

import java.util.Collection;

public interface IReconciler<ITEM_TYPE> {
	boolean reconcile(final AbstractModel<ITEM_TYPE> oldModel, final AbstractModel<ITEM_TYPE> newModel);
	Collection<ITEM_TYPE> getAddedItems();
	Collection<ITEM_TYPE> getModifiedItems();
	Collection<ITEM_TYPE> getRemovedItems();
}
