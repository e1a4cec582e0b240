package com.amazon.alta.h2shared.models;

/**
 * An object that can hand out an independent copy of itself.
 *
 * @param <T> The type of the copy, normally the implementing class.
 */
public interface IDeepCloneable<T> {
    /**
     * @return A copy that shares no mutable state with this object.
     */
    T deepClone();
}
