/*
 * Service endpoints for each pairing of stage (BETA, GAMMA, PROD) and marketplace (NA, EU, AUTO).
 * The NA and EU constants join protocol, subdomain, domain and port into a base URL at
 * construction, and getEndpointURL appends a version segment and an API method to that base.
 * getEndpoint picks a constant from a stage and a marketplace, defaultEndpoint returns PROD_AUTO,
 * and the enum parcels itself by ordinal.
 */
package com.amazon.alta.h2shared.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.alta.h2shared.utils.Utils;

import java.net.MalformedURLException;
import java.net.URL;

public enum ServiceEndpoint implements Parcelable
{
    BETA_NA(ServiceStage.BETA, ServiceMarketplace.NA, "http://", "hh2-beta.", "amazon.com", ":3000/"),
    BETA_EU(ServiceStage.BETA, ServiceMarketplace.EU, "http://", "hh2-beta.", "amazon.co.uk", ":3000/"),
    GAMMA_NA(ServiceStage.GAMMA, ServiceMarketplace.NA, "https://", "hh2-gamma.", "amazon.com", "/"),
    GAMMA_EU(ServiceStage.GAMMA, ServiceMarketplace.EU, "https://", "hh2-gamma.", "amazon.co.uk", "/"),
    PROD_NA(ServiceStage.PROD, ServiceMarketplace.NA, "https://", "hh2.", "amazon.com", "/"),
    PROD_EU(ServiceStage.PROD, ServiceMarketplace.EU, "https://", "hh2.", "amazon.co.uk", "/"),
    BETA_AUTO(ServiceStage.BETA, ServiceMarketplace.AUTO),
    GAMMA_AUTO(ServiceStage.GAMMA, ServiceMarketplace.AUTO),
    PROD_AUTO(ServiceStage.PROD, ServiceMarketplace.AUTO);

    private ServiceStage mStage;
    private ServiceMarketplace mMarketplace;

    private final String mDomain;
    private final String mBaseUrl;

    /**
     * Used by the AUTO constants, which pass null for every URL part, so getDomain returns null
     * for them.
     */
    ServiceEndpoint(final ServiceStage stage, final ServiceMarketplace marketplace)
    {
        this(stage, marketplace, null, null, null, null);
    }

    ServiceEndpoint(
            final ServiceStage stage,
            final ServiceMarketplace marketplace,
            final String protocol,
            final String subdomain,
            final String domain,
            final String port
    )
    {
        mStage = stage;
        mMarketplace = marketplace;
        mDomain = domain;
        // String concatenation turns each null part into the text null, so the AUTO constants get
        // a base URL with no protocol, and getEndpointURL's URL constructor throws
        // MalformedURLException for them. The beta constants add port 3000.
        mBaseUrl = protocol + subdomain + domain + port;
    }

    public final String getDomain()
    {
        return mDomain;
    }

    public final ServiceStage getStage()
    {
        return mStage;
    }

    public final ServiceMarketplace getMarketplace()
    {
        return mMarketplace;
    }

    public final URL getEndpointURL(final String versionSegment, final String apiMethod) throws MalformedURLException
    {
        // Both arguments are checked before the URL is built, so a null or empty value fails with
        // IllegalArgumentException rather than producing a malformed path.
        if (Utils.isNullOrEmpty(versionSegment))
        {
            throw new IllegalArgumentException("Unable to get endpoint URL due to null or empty versionSegment.");
        }

        if (Utils.isNullOrEmpty(apiMethod))
        {
            throw new IllegalArgumentException("Unable to get endpoint URL due to null or empty apiMethod.");
        }

        // The base already ends in a slash, so version segment v1 and method getUser append
        // v1/getUser directly after it.
        return new URL(mBaseUrl + versionSegment + "/" + apiMethod);
    }

    public static ServiceEndpoint getEndpoint(final ServiceStage stage, final ServiceMarketplace marketplace)
    {
        ServiceEndpoint endpoint = null;

        // A null or unrecognized stage leaves the result null; within a known stage, any
        // marketplace other than EU or NA, null included, maps to that stage's AUTO constant.
        if (stage == ServiceStage.BETA)
        {
            if (marketplace == ServiceMarketplace.EU)
            {
                endpoint = BETA_EU;
            }
            else if (marketplace == ServiceMarketplace.NA)
            {
                endpoint = BETA_NA;
            }
            else
            {
                endpoint = BETA_AUTO;
            }
        }
        else if (stage == ServiceStage.GAMMA)
        {
            if (marketplace == ServiceMarketplace.EU)
            {
                endpoint = GAMMA_EU;
            }
            else if (marketplace == ServiceMarketplace.NA)
            {
                endpoint = GAMMA_NA;
            }
            else
            {
                endpoint = GAMMA_AUTO;
            }
        }
        else if (stage == ServiceStage.PROD)
        {
            if (marketplace == ServiceMarketplace.EU)
            {
                endpoint = PROD_EU;
            }
            else if (marketplace == ServiceMarketplace.NA)
            {
                endpoint = PROD_NA;
            }
            else
            {
                endpoint = PROD_AUTO;
            }
        }

        return endpoint;
    }

    public static ServiceEndpoint defaultEndpoint()
    {
        return PROD_AUTO;
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<ServiceEndpoint> CREATOR = new Parcelable.Creator<ServiceEndpoint>()
    {
        @Override
        public ServiceEndpoint createFromParcel(final Parcel source)
        {
            // Decodes by ordinal, so the constant order must match between writer and reader; an
            // ordinal outside 0 to 8 throws ArrayIndexOutOfBoundsException.
            return ServiceEndpoint.values()[source.readInt()];
        }

        @Override
        public ServiceEndpoint[] newArray(final int size)
        {
            return new ServiceEndpoint[size];
        }
    };
}
