package com.amazon.alta.h2clientservice.factories;

import com.amazon.alta.h2clientservice.controllers.reconcilers.HouseholdReconciler;
import com.amazon.alta.h2clientservice.controllers.reconcilers.MAPReconciler;

/**
 * Creates the reconcilers used for household change comparisons.
 */
public final class H2ReconcilerFactory implements IReconcilerFactory {

    /**
     * Creates a new {@link HouseholdReconciler} instance.
     *
     * @return a new instance of {@link HouseholdReconciler}
     */
    @Override
    public HouseholdReconciler createHouseholdReconciler() {
        // Nothing is cached here; every call returns a separate reconciler, so models and
        // controllers never share one from this factory.
        return new HouseholdReconciler();
    }

    /**
     * Creates a new {@link MAPReconciler} instance.
     *
     * @return a new instance of {@link MAPReconciler}
     */
    @Override
    public MAPReconciler createMAPReconciler() {
        return new MAPReconciler();
    }
}
