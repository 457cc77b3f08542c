/*
 * Declares an empty package-private final class with no members.
 */
package com.xk72.charles;

final class EmptyHolder {

}
