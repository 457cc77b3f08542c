/*
 * Adds no members and inherits all behaviour from DefaultLocationMatch.
 */
package com.xk72.charles.lib;

public class DefaultLocationPattern extends DefaultLocationMatch {

}
