/*
 * A Parcelable record of one directed id and the set of benefit names it holds. Benefits are kept
 * as keys of a JSONObject whose values are all JSONObject.NULL, so any values in a map passed in
 * are dropped and only the key set survives construction, parceling and deepClone. writeToParcel
 * writes the id, then the key count, then each key, and the Parcel constructor reads them back in
 * that same order.
 */
package com.amazon.alta.h2shared.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Beneficiary implements Parcelable, IDeepCloneable
{

    private static final String TAG = Beneficiary.class.getName();

    private final String mDirectedId;

    /**
     * Never null, because both constructors assign a fresh JSONObject.
     */
    private final JSONObject mBenefitMap;

    protected Beneficiary(final Parcel in)
    {
        mDirectedId = in.readString();
        mBenefitMap = new JSONObject();
        final int benefitCount = in.readInt();
        for (int i = 0; i < benefitCount; i++)
        {
            final String benefit = in.readString();
            try
            {
                // A key that fails to insert is logged and skipped, so the rebuilt map can hold
                // fewer keys than the count that was read.
                mBenefitMap.put(benefit, JSONObject.NULL);
            }
            catch (final JSONException e)
            {
                Log.e(TAG, "error copying benefit map from parcel", e);
            }
        }
    }

    public Beneficiary(final String directedId, final JSONObject benefitMap)
    {
        mDirectedId = directedId;

        mBenefitMap = new JSONObject();
        if (benefitMap != null)
        {
            // Copies keys only; a null benefitMap leaves the set empty.
            for (final Iterator<String> iterator = benefitMap.keys(); iterator.hasNext();)
            {
                try
                {
                    final String benefit = iterator.next();
                    mBenefitMap.put(benefit, JSONObject.NULL);
                }
                catch (final JSONException e)
                {
                    Log.e(TAG, "error building benefit map", e);
                }
            }
        }
    }
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags)
    {
        out.writeString(mDirectedId);

        int benefitCount = 0;
        // This first pass only counts the keys, so that the count can be written ahead of them in
        // the parcel.
        for (final Iterator<String> iterator = mBenefitMap.keys(); iterator.hasNext(); ++benefitCount)
        {
            iterator.next();
        }
        out.writeInt(benefitCount);

        for (final Iterator<String> iterator = mBenefitMap.keys(); iterator.hasNext();)
        {
            final String benefit = iterator.next();
            out.writeString(benefit);
        }
    }

    public static final Creator<Beneficiary> CREATOR = new Creator<Beneficiary>()
    {
        @Override
        public Beneficiary createFromParcel(final Parcel in)
        {
            return new Beneficiary(in);
        }

        @Override
        public Beneficiary[] newArray(final int size)
        {
            return new Beneficiary[size];
        }
    };

    @Override
    public final Beneficiary deepClone()
    {
        final JSONObject benefitMap = new JSONObject();
        if (mBenefitMap != null)
        {
            for (final Iterator<String> iterator = mBenefitMap.keys(); iterator.hasNext();)
            {
                try
                {
                    final String benefit = iterator.next();
                    benefitMap.put(benefit, JSONObject.NULL);
                }
                catch (final JSONException e)
                {
                    Log.e(TAG, "error building benefit map for deep clone", e);
                }
            }
        }

        // The constructor copies the keys again into its own JSONObject, so the clone shares no
        // map with this instance.
        return new Beneficiary(mDirectedId, benefitMap);
    }

    public final String getDirectedId()
    {
        return mDirectedId;
    }

    public final JSONObject getBenefitMap()
    {
        // Returns the internal object itself, so any changes a caller makes alter this
        // Beneficiary's benefit set.
        return mBenefitMap;
    }
}
