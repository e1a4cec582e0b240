package com.amazon.alta.h2clientservice.factories;

import com.amazon.alta.h2clientservice.controllers.HouseholdController;
import com.amazon.alta.h2clientservice.controllers.MAPController;

/**
 * The central factory which produces the controllers of the system, thereby providing easy access to them.
 */
public interface IControllerFactory {

    /**
     * Returns the HouseholdController, which handles most household-related group management
     *
     * @return the current instance of {@link HouseholdController}
     * @see HouseholdController
     */
    HouseholdController getHouseholdController();

    /**
     * Returns the MAPController, which handles most MAP-related group management
     *
     * @return the current instance of {@link MAPController}
     * @see MAPController
     */
    MAPController getMAPController();
}
