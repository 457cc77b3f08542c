/*
 * Declares an empty package-private final class with no members.
 */
package com.xk72.lib;

final class Placeholder {
}
