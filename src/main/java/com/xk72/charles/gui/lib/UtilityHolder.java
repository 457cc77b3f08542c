/*
 * Declares an empty, final, package-private class with no members.
 */
package com.xk72.charles.gui.lib;

final class UtilityHolder {
}
