/*
 * Aligns two arrays into one list of row pairs for side-by-side display. computeDiff walks a
 * change list in order: it pairs the untouched rows before each change as UNCHANGED, then emits
 * the change's rows as DELETED (left only), INSERTED (right only) or CHANGED (both), and finally
 * pairs any remaining tails as UNCHANGED. Each DiffEntry keeps both values with their zero-based
 * source indices, using -1 and null for a side that has no row. DiffLineCellRenderer reads the
 * indices and type to colour and number each side.
 */
package com.xk72.charles.gui.transaction.diff;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DiffEntry {

    /**
     * The type codes 0 to 3 are also matched as literals in toString and in DiffLineCellRenderer,
     * so those switches must change if these values do.
     */
    private static int UNCHANGED = 0;
    private static int INSERTED = 1;
    private static int DELETED = 2;
    private static int CHANGED = 3;

    private Object leftValue;
    private Object rightValue;
    private int leftIndex;
    private int rightIndex;
    private int type;

    /**
     * Expects changeList in ascending order, with -1 as an end value meaning that side has no rows
     * in the change; the capacity is only a starting size, since padding can make the list longer
     * than either array.
     */
    public static List computeDiff(Object[] o1, Object[] o2, List changeList) {
        List diff = new ArrayList(Math.max(o1.length, o2.length));
        int index1 = 0;
        int index2 = 0;
        for (Iterator it = changeList.iterator(); it.hasNext();) {
            org.a.a.a.b change = (org.a.a.a.b) it.next();

            int line1 = change.a();
            int line1End = change.b();
            int line2 = change.c();
            int line2End = change.d();

            boolean hasInsert = line1End == -1 && line2End != -1;
            boolean hasDelete = line2End == -1 && line1End != -1;
            boolean hasChange = line1End != -1 && line2End != -1;

            // Pairs the gap before the change; if one side's gap is shorter, its slot is null with
            // index -1, e.g. index1=0, line1=2, index2=0, line2=3 gives three entries, the last
            // with no left row.
            while (index1 < line1 || index2 < line2) {
                boolean hasLeftItem = index1 < line1;
                Object left = hasLeftItem ? o1[index1++] : null;
                boolean hasRightItem = index2 < line2;
                Object right = hasRightItem ? o2[index2++] : null;
                diff.add(
                        new DiffEntry(
                                left, hasLeftItem ? index1 - 1 : -1,
                                right, hasRightItem ? index2 - 1 : -1,
                                DiffEntry.UNCHANGED
                        )
                );
            }

            // A delete advances only index1 and an insert only index2, so the other side's next
            // unchanged row stays in step.
            if (hasDelete) {
                for (int i = line1; i <= line1End; i++) {
                    diff.add(
                            new DiffEntry(
                                    o1[i], i,
                                    null, -1,
                                    DiffEntry.DELETED
                            )
                    );
                }
                index1 = line1End + 1;
            }

            else if (hasInsert) {
                for (int i = line2; i <= line2End; i++) {
                    diff.add(
                            new DiffEntry(
                                    null, -1,
                                    o2[i], i,
                                    DiffEntry.INSERTED
                            )
                    );
                }
                index2 = line2End + 1;
            }

            else if (hasChange) {
                // After the gap loop, index1 and index2 sit at line1 and line2; the shorter range
                // is padded, e.g. left 4..5 against right 6..8 gives three CHANGED entries, the
                // third with left -1.
                while (index1 <= line1End || index2 <= line2End) {
                    boolean hasLeftItem = index1 <= line1End;
                    Object left = hasLeftItem ? o1[index1++] : null;
                    boolean hasRightItem = index2 <= line2End;
                    Object right = hasRightItem ? o2[index2++] : null;
                    diff.add(
                            new DiffEntry(
                                    left, hasLeftItem ? index1 - 1 : -1,
                                    right, hasRightItem ? index2 - 1 : -1,
                                    DiffEntry.CHANGED
                            )
                    );
                }
            }
        }

        // Rows after the last change are paired to the end of both arrays, again padding the
        // shorter side with null and -1.
        while (index1 < o1.length || index2 < o2.length) {
            boolean hasLeftItem = index1 < o1.length;
            Object left = hasLeftItem ? o1[index1++] : null;
            boolean hasRightItem = index2 < o2.length;
            Object right = hasRightItem ? o2[index2++] : null;
            diff.add(
                    new DiffEntry(
                            left, hasLeftItem ? index1 - 1 : -1,
                            right, hasRightItem ? index2 - 1 : -1,
                            DiffEntry.UNCHANGED
                    )
            );
        }

        return diff;
    }

    public DiffEntry(Object leftValue, int leftIndex, Object rightValue, int rightIndex, int type) {
        this.leftValue = leftValue;
        this.rightValue = rightValue;
        this.type = type;
        this.leftIndex = leftIndex;
        this.rightIndex = rightIndex;
    }

    public final Object getLeftValue() {
        return leftValue;
    }

    public final Object getRightValue() {
        return rightValue;
    }

    public final int getType() {
        return type;
    }

    /**
     * Returns -1 when this entry has no left-side row.
     */
    public final int getLeftIndex() {
        return leftIndex;
    }
    
    public final int getRightIndex() {
        return rightIndex;
    }

    /**
     * Builds "left marker right" with one-based line numbers, e.g. left index 4 "a", CHANGED,
     * right index 6 "b" gives "5 a | 7 b"; a missing side contributes nothing.
     */
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        if (leftIndex != -1) {
            buffer.append(leftIndex + 1);
            buffer.append(' ');
            buffer.append(leftValue);
        }

        switch (type) {
            case 0: // unchanged
                buffer.append("   ");
                break;

            case 1: // inserted
                buffer.append(" > ");
                break;

            case 2: // deleted
                buffer.append(" < ");
                break;

            case 3: // changed
                buffer.append(" | ");
                break;
        }

        if (rightIndex != -1) {
            buffer.append(rightIndex + 1);
            buffer.append(' ');
            buffer.append(rightValue);
        }

        return buffer.toString();
    }
}
