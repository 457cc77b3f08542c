/*
 * Declares a pair of strings read through getFirst and getSecond.
 */
package com.xk72.charles.model;

public interface TextPair {
	String getFirst();

	String getSecond();
}
