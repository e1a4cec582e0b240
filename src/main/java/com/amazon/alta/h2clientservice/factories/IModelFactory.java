package com.amazon.alta.h2clientservice.factories;

import com.amazon.alta.h2clientservice.models.HouseholdModel;
import com.amazon.alta.h2clientservice.models.MAPModel;

/**
 * Provides access to the household and MAP models.
 */
public interface IModelFactory {

    /**
     * Creates a new {@link HouseholdModel} instance with required collaborators set.
     *
     * @return a new {@link HouseholdModel} instance
     */
    HouseholdModel createHouseholdModel();

    /**
     * Returns a basic instance of {@link HouseholdModel} with required collaborators set.
     *
     * @return a base instance of {@link HouseholdModel}
     */
    HouseholdModel getBaseHouseholdModel();

    /**
     * Creates a new {@link MAPModel} with required collaborators set.
     *
     * @return a new {@link MAPModel} instance
     */
    MAPModel createMAPModel();

    /**
     * Returns a basic instance of {@link MAPModel} with required collaborators set.
     *
     * @return a base instance of {@link MAPModel}
     */
    MAPModel getBaseMAPModel();
}
