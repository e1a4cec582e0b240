package com.amazon.alta.h2clientservice.utils;

/**
 * Types of surfaces that the application can be running on.
 */
public enum SurfaceType {
    TABLET("tablet"),

    DUKE("duke"),

    BUELLER("bueller");

    private final String mKey;

    SurfaceType(final String key) {
        mKey = key;
    }

    /** Given a string, returns the SurfaceType, defaulting to TABLET. */
    public static SurfaceType getSurfaceType(final String key) {
        // If no key matches, including a null key, the result is TABLET. equals is called on mKey,
        // so a null key simply matches nothing.
        SurfaceType result = TABLET;

        for (final SurfaceType type : SurfaceType.values()) {
            if (type.mKey.equals(key)) {
                result = type;
                break;
            }
        }

        return result;
    }
}
