/*
 * Maps a marketplace identifier to the service region whose identifier list contains it, and falls
 * back to AUTO when none does.
 */
package com.amazon.alta.h2shared.models;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum ServiceMarketplace {
    NA("ATVPDKIKX0DER"),
    EU("A1F83G8C2ARO7P", "A1PA6795UKMFR9"),
    AUTO;

    private List<String> mPFMs;

    ServiceMarketplace(String ...pfms) {
        this.mPFMs = Arrays.asList(pfms);
    }

    /**
     * Scans regions in declaration order; a null or unlisted identifier matches no list and yields
     * AUTO.
     */
    public static ServiceMarketplace getMarketplace(String marketplaceID) {
        for (ServiceMarketplace serviceMarketplace : values()) {
            List<String> pfms = serviceMarketplace.mPFMs != null ?
                    serviceMarketplace.mPFMs :
                    Collections.<String>emptyList();

            if (pfms.contains(marketplaceID)) {
                return serviceMarketplace;
            }
        }
        return AUTO;
    }
}
