package com.amazon.alta.h2clientservice.factories;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.controllers.HouseholdController;
import com.amazon.alta.h2clientservice.controllers.MAPController;
import com.amazon.alta.h2clientservice.controllers.NotificationController;
import com.amazon.alta.h2clientservice.controllers.PersistenceController;
import com.amazon.alta.h2clientservice.utils.IconUtilities;
import com.amazon.alta.h2shared.LazyObject;
import com.amazon.alta.h2shared.utils.FileUtilities;

/**
 * The central factory which produces the controllers of the system, thereby providing easy access to them.
 * Controllers are instantiated as they are retrieved through public methods of the factory.
 */
public final class H2ControllerFactory implements IControllerFactory {

    /**
     * The first call builds the PersistenceController and NotificationController through this
     * factory. It also pulls helpers, models, reconcilers and the workflow factory from
     * H2Application, so those factories must be available before this first call. It receives both
     * the shared base household model and a freshly created one.
     */
    private final LazyObject<HouseholdController> mHouseholdController = new LazyObject<HouseholdController>() {
        @Override protected HouseholdController create() {
            return new HouseholdController(
                    getPersistenceController(),
                    mNotificationController.get(),
                    H2Application.getManagerFactory().getUserHelper(),
                    H2Application.getManagerFactory().getConfigHelper(),
                    H2Application.getManagerFactory().getHH2Service(),
                    H2Application.getModelFactory().getBaseHouseholdModel(),
                    H2Application.getModelFactory().createHouseholdModel(),
                    H2Application.getReconcilerFactory().createHouseholdReconciler(),
                    H2Application.getWorkflowFactory(),
                    new FileUtilities(),
                    new IconUtilities());
        }
    };

    /**
     * Depends on the HouseholdController, so the first getMAPController call also creates the
     * HouseholdController and everything that controller needs. The dependency runs from MAP to
     * Household only.
     */
    private final LazyObject<MAPController> mMAPController = new LazyObject<MAPController>() {
        @Override protected MAPController create() {
            return new MAPController(
                    getHouseholdController(),
                    getPersistenceController(),
                    H2Application.getManagerFactory().getUserHelper(),
                    H2Application.getModelFactory().getBaseMAPModel(),
                    H2Application.getModelFactory().createMAPModel(),
                    H2Application.getReconcilerFactory().createMAPReconciler());
        }
    };

    /**
     * Uses the DatabaseOpenHelper and ConfigHelper held by the manager factory, not new copies.
     */
    private final LazyObject<PersistenceController> mPersistenceController = new LazyObject<PersistenceController>() {
        @Override protected PersistenceController create() {
            return new PersistenceController(
                    H2Application.getManagerFactory().getDatabaseOpenHelper(),
                    H2Application.getManagerFactory().getConfigHelper());
        }
    };

    /**
     * Lazily instantiated such that users of the factory will not have a {@link com.amazon.alta.h2clientservice.controllers.NotificationController}
     * instantiated without intending to use it.
     **/
    final LazyObject<NotificationController> mNotificationController = new LazyObject<NotificationController>() {
        // Only the UserHelper is needed, so creating this does not touch the database or the other
        // controllers.
        @Override protected NotificationController create() {
            return new NotificationController(H2Application.getManagerFactory().getUserHelper());
        }
    };

    /**
     * Returns the HouseholdController, which handles most household-related group management
     * @return the current instance of {@link HouseholdController}
     * @see HouseholdController
     */
    @Override
    public HouseholdController getHouseholdController() {
        return mHouseholdController.get();
    }

    /**
     * Returns the MAPController, which handles most MAP-related group management
     * @return the current instance of {@link MAPController}
     * @see MAPController
     */
    @Override
    public MAPController getMAPController() {
        return mMAPController.get();
    }

    /**
     * Returns the PersistenceController, which handles most database-related operations
     * @return the current instance of {@link PersistenceController}
     * @see PersistenceController
     */
    public PersistenceController getPersistenceController() {
        return mPersistenceController.get();
    }
}
