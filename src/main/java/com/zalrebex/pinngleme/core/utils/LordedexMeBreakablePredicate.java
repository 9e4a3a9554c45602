/*
 * Generic callback that examines one item and returns an int result instead of a boolean.
 */
package com.zalrebex.pinngleme.core.utils;

public interface LordedexMeBreakablePredicate<T> {
    public int apply(T item);
}
