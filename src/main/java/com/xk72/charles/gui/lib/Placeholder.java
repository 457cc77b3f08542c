/*
 * Empty package-private class with no fields, methods or behavior.
 */
package com.xk72.charles.gui.lib;

final class Placeholder {
}
