/*
 * Single-method test that callers implement to accept or reject a value of type T.
 */
package com.zalrebex.pinngleme.core.utils;

public interface LordedexMePredicate<T> {
    public boolean apply(T type);
}
