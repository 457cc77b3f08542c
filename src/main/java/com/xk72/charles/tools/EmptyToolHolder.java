/*
 * Declares an empty package-private final class that has no members and no behavior.
 */
package com.xk72.charles.tools;

final class EmptyToolHolder {
}
