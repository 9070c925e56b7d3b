/*
 * Generic single-method callback that takes a T and returns an R.
 */
package com.draritia.bildwoerterbuch.utils;

public interface Consumer<T, R> {
    R call(T argument);
}
