package com.xk72.charles.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * An ArrayList kept in the order of a Comparator by adding and removing through addSorted and
 * removeSorted. Elements that compare equal keep the order they were added in.
 */
public class SortedArrayList extends ArrayList {
   private Comparator comparator;

   public SortedArrayList(Comparator comparator) {
      // Elements added with the plain ArrayList methods can break the order the binary searches
      // rely on.
      this.comparator = comparator;
   }

   /**
    * Inserts the element after any equal ones and returns the index it went in at.
    */
   public int addSorted(Object o) {
      int low = 0;
      int high = size();
      while (low < high) {
         // The unsigned shift keeps the midpoint right even if low + high overflows.
         int mid = (low + high) >>> 1;
         // Moving past equal elements puts the new one after them, which keeps the order they were
         // added in.
         if (comparator.compare(get(mid), o) <= 0) {
            low = mid + 1;
         } else {
            high = mid;
         }
      }
      add(low, o);
      return low;
   }

   /**
    * Removes the element and returns the index it had, or -1 if it is not in the list.
    */
   public int removeSorted(Object o) {
      int i = Collections.binarySearch(this, o, comparator);
      if (i >= 0) {
         int start = i;
         // binarySearch can land on any of several equal elements, so step back to the first of
         // them.
         while (start > 0 && comparator.compare(get(start - 1), o) == 0) {
            start--;
         }
         for (int j = start; j < size() && comparator.compare(get(j), o) == 0; j++) {
            // Among elements the comparator treats as equal, only the one equal to o is removed.
            if (get(j).equals(o)) {
               remove(j);
               return j;
            }
         }
      }
      // the element's sort key may have changed since it was added
      i = indexOf(o);
      // When o is not in the list, indexOf gives -1, which is returned.
      if (i != -1) {
         remove(i);
      }
      return i;
   }
}
