/*
 * Stand-in for one change of the obfuscated diff library (see a.java): a() and b() are the first
 * and last (inclusive) deleted positions of the first list, c() and d() the first and last added
 * positions of the second; an end is -1 when that side has no lines. Built from a java-diff-utils
 * delta.
 */
package org.a.a.a;

import com.github.difflib.patch.AbstractDelta;
import com.github.difflib.patch.Chunk;

public class b {
  private int deletedStart;
  private int deletedEnd;
  private int addedStart;
  private int addedEnd;

  b(AbstractDelta delta) {
    Chunk source = delta.getSource();
    Chunk target = delta.getTarget();
    deletedStart = source.getPosition();
    deletedEnd = source.size() == 0 ? -1 : source.getPosition() + source.size() - 1;
    addedStart = target.getPosition();
    addedEnd = target.size() == 0 ? -1 : target.getPosition() + target.size() - 1;
  }

  public int a() {
    return deletedStart;
  }

  public int b() {
    return deletedEnd;
  }

  public int c() {
    return addedStart;
  }

  public int d() {
    return addedEnd;
  }
}
