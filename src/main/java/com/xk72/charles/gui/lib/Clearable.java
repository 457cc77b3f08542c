/*
 * Something whose contents are emptied by a single clear call.
 */
package com.xk72.charles.gui.lib;

public interface Clearable {
    public void clear();
}
