/*
 * Declares a single-method callback that takes a boolean and returns a boolean result.
 */
package com.xk72.charles;

public interface BooleanCallback {
    public boolean call(boolean value);
}
