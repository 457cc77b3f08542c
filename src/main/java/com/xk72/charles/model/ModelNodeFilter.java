/*
 * Yes-or-no test that decides whether a model node is accepted.
 */
package com.xk72.charles.model;

public interface ModelNodeFilter {

  boolean accept(ModelNode e);

}
