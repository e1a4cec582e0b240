package com.amazon.alta.h2clientservice.models;

import com.amazon.alta.h2clientservice.controllers.reconcilers.IReconciler;
import com.amazon.alta.h2clientservice.controllers.reconcilers.MAPReconciler;

/**
 * This class holds the directed ids known to MAP, along with the COR and PFM values.
 */
public final class MAPModel extends AbstractModel<String> {

    /**
     * Reconciler of the MAPModel
     */
    private MAPReconciler mMAPReconciler;

    /**
     * The current COR value.
     */
    private String mCOR;

    /**
     * The current PFM value.
     */
    private String mPFM;

    /**
     * Constructor.
     *
     * @param mapReconciler
     *         The reconciler used at the end of a transaction.
     */
    public MAPModel(MAPReconciler mapReconciler) {
        super();
        mMAPReconciler = mapReconciler;
        mCOR = null;
        mPFM = null;
    }

    @Override
    protected final AbstractModel<String> createSnapshot() {
        // The snapshot copies only the directed ids. COR and PFM stay null in it, and the
        // reconciler instance is shared.
        MAPModel clone = new MAPModel(mMAPReconciler);

        for (final String directedId : mItems) {
            // Null ids are skipped by add, and equal ids collapse in the set.
            clone.add(directedId);
        }

        return clone;
    }

    @Override
    protected final IReconciler<String> getReconciler() {
        return mMAPReconciler;
    }

    /**
     * @return The current COR value.
     */
    public final String getCOR() {
        return mCOR;
    }

    /**
     * Set the current COR value.
     *
     * @param cor
     *         The new cor to set.
     */
    public final void setCOR(final String cor) {
        // Setting COR or PFM does not start a transaction and does not notify observers.
        mCOR = cor;
    }

    /**
     * @return The current PFM value.
     */
    public final String getPFM() {
        return mPFM;
    }

    /**
     * Set the current PFM value.
     *
     * @param pfm
     *         The new pfm to set.
     */
    public final void setPFM(final String pfm) {
        mPFM = pfm;
    }

}
