package com.xk72.charles.gui.transaction.chart;

/**
 * Declares a final, package-private class with no members.
 */
final class ChartUtils {
}
