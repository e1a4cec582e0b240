package com.amazon.alta.h2clientservice.factories;

import com.amazon.alta.h2clientservice.controllers.reconcilers.HouseholdReconciler;
import com.amazon.alta.h2clientservice.controllers.reconcilers.MAPReconciler;

/**
 * Creates the reconcilers used for household change comparisons.
 */
public interface IReconcilerFactory {

    /**
     * Creates a new {@link HouseholdReconciler} instance.
     *
     * @return a new instance of {@link HouseholdReconciler}
     */
    HouseholdReconciler createHouseholdReconciler();

    /**
     * Creates a new {@link MAPReconciler} instance.
     *
     * @return a new instance of {@link MAPReconciler}
     */
    MAPReconciler createMAPReconciler();
}
