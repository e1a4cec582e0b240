package com.amazon.alta.h2shared.models;

import java.util.Comparator;

/**
 * Orders constants of one enum by declaration order, e.g. ADULT before PENDING_ADULT before CHILD.
 */
public class EnumComparator implements Comparator<Enum<?>> {

    @Override
    public int compare(final Enum<?> lhs, final Enum<?> rhs) {
        return Integer.compare(lhs.ordinal(), rhs.ordinal());
    }
}
