/*
 * Orders model nodes by their toString() text, ignoring case, so that sibling nodes can be sorted
 * by name.
 */
package com.xk72.charles.gui.session.actions;

import com.xk72.charles.model.ModelNode;

import java.util.Comparator;

final class NodeNameComparator implements Comparator {
  /**
   * The byte argument is ignored; the package-private no-argument constructor below delegates
   * here.
   */
  private NodeNameComparator(byte marker) {
  }

  // Case-insensitive comparison of node names; null names sort first
  private static int compareNodeNames(ModelNode first, ModelNode second) {
    String firstName = (first != null) ? first.toString() : null;
    String secondName = (second != null) ? second.toString() : null;

    if ((firstName == null) && (secondName == null))
      return 0;

    if (firstName == null)
      return -1;

    if (secondName == null)
      return 1;

    // For example, "alpha" against "Beta" gives a negative result, because case is ignored; two
    // null nodes compare equal.
    return firstName.compareToIgnoreCase(secondName);
  }

  public int compare(Object o1, Object o2) {
    ModelNode first = (ModelNode) o1;
    ModelNode second = (ModelNode) o2;
    return compareNodeNames(first, second);
  }

  NodeNameComparator() {
    this((byte) 0);
  }
}
