package com.amazon.alta.h2clientservice.factories;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.models.HouseholdModel;
import com.amazon.alta.h2clientservice.models.MAPModel;
import com.amazon.alta.h2clientservice.utils.IconUtilities;
import com.amazon.alta.h2shared.LazyObject;

/**
 * Provides access to the models used by controllers to perform data maintenance, both the lazily
 * created base models and newly created ones.
 */
public final class H2ModelFactory implements IModelFactory{

    /**
     * Built by the same createHouseholdModel used for fresh models, so the base model has the same
     * kinds of collaborators. This instance is kept, while createHouseholdModel returns a new one
     * on every call.
     */
    private final LazyObject<HouseholdModel> mBaseHouseholdModel = new LazyObject<HouseholdModel>() {
        @Override protected HouseholdModel create() { return createHouseholdModel(); }
    };

    /**
     * Same arrangement as the base household model, using createMAPModel.
     */
    private final LazyObject<MAPModel> mBaseMAPModel = new LazyObject<MAPModel>() {
        @Override protected MAPModel create() { return createMAPModel(); }
    };

    /**
     * Creates a new {@link HouseholdModel} instance with required collaborators set.
     *
     * @return a new {@link HouseholdModel} instance
     */
    @Override
    public HouseholdModel createHouseholdModel() {
        // Each call gets a new HouseholdReconciler and IconUtilities, but shares the UserHelper
        // held by the manager factory.
        return new HouseholdModel(
                H2Application.getReconcilerFactory().createHouseholdReconciler(),
                H2Application.getManagerFactory().getUserHelper(),
                new IconUtilities());
    }

    /**
     * Returns a basic instance of {@link HouseholdModel} with required collaborators set.
     *
     * @return a base instance of {@link HouseholdModel}
     */
    @Override
    public HouseholdModel getBaseHouseholdModel() {
        return mBaseHouseholdModel.get();
    }

    /**
     * Creates a new {@link MAPModel} with required collaborators set.
     *
     * @return a new {@link MAPModel} instance
     */
    @Override
    public MAPModel createMAPModel() {
        // Each call gets its own new MAPReconciler.
        return new MAPModel(
                H2Application.getReconcilerFactory().createMAPReconciler());
    }

    /**
     * Returns a basic instance of {@link MAPModel} with required collaborators set.
     *
     * @return a base instance of {@link MAPModel}
     */
    @Override
    public MAPModel getBaseMAPModel() {
        return mBaseMAPModel.get();
    }
}
