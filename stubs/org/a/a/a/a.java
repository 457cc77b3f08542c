/*
 * Stand-in for the line diff library that the code calls under the obfuscated names org.a.a.a.a
 * (the differ: new a(x, y).a() gives the list of changes) and org.a.a.a.b (one change). It hands
 * the work on to java-diff-utils (io.github.java-diff-utils).
 */
package org.a.a.a;

import com.github.difflib.DiffUtils;
import com.github.difflib.patch.AbstractDelta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiPredicate;

public class a {
  private List first;
  private List second;
  private Comparator comparator;

  public a(Object[] first, Object[] second) {
    this(Arrays.asList(first), Arrays.asList(second), null);
  }

  public a(List first, List second, Comparator comparator) {
    this.first = first;
    this.second = second;
    this.comparator = comparator;
  }

  /**
   * Runs the diff: the changes in ascending order, each a {@link b}.
   */
  public List a() {
    List deltas;
    if (comparator != null) {
      final Comparator cmp = comparator;
      deltas = DiffUtils.diff(first, second, new BiPredicate() {
        public boolean test(Object x, Object y) {
          return cmp.compare(x, y) == 0;
        }
      }).getDeltas();
    } else {
      deltas = DiffUtils.diff(first, second).getDeltas();
    }
    List changes = new ArrayList(deltas.size());
    for (Iterator i = deltas.iterator(); i.hasNext();) {
      changes.add(new b((AbstractDelta) i.next()));
    }
    return changes;
  }
}
