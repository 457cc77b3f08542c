/*
 * Table base for the chart views that sizes columns and builds tooltips from model values.
 * layoutColumns fits the listed columns to their content. When remainder columns are given, it
 * splits the leftover width among them by weight. The two nested subclasses choose the column
 * plans for three-column and two-column models.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.model.Transaction;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.table.TableModel;

public abstract class ChartJTable extends MemoryJTable {
  /**
   * The defaults fit a number, resource and chart layout: column 0 fits its content, and columns 1
   * and 2 share the rest one part to four.
   */
  static final int[] DEFAULT_RESIZE_COLUMNS = new int[] {0};
  static final int[] DEFAULT_REMAINDER_COLUMNS = new int[] {1, 2};
  static final float[] DEFAULT_REMAINDER_WEIGHTS = new float[] {0.2f, 0.8f};

  private int[] resizeToFitCols;
  private int[] remainderCols;
  private float[] remainderWeights;

  public ChartJTable(TableModel model, String rendererName, int[] resizeToFitCols, int[] remainderCols, float[] remainderWeights) {
    super(model, rendererName);
    this.resizeToFitCols = resizeToFitCols;
    this.remainderCols = remainderCols;
    this.remainderWeights = remainderWeights;
    // Rows are at least 20 pixels high, and the look-and-feel height is kept when it is larger.
    setRowHeight(Math.max(getRowHeight(), 20));
  }

  protected void layoutColumns() {
    TableLayoutUtils.fitColumns(this, resizeToFitCols, 5);
    if (remainderCols != null) {
      TableLayoutUtils.distributeWidths(this, remainderCols, remainderWeights);
    }
  }

  public String getToolTipText(MouseEvent event) {
    Point p = event.getPoint();
    int row = rowAtPoint(p);
    int col = columnAtPoint(p);
    // The view column is mapped to its model index because the user can reorder columns.
    col = convertColumnIndexToModel(col);
    TableModel tableModel = getModel();
    Object value = tableModel.getValueAt(row, col);
    if (value instanceof Transaction) {
      return value.toString();
    } else if (value instanceof ChartRow) {
      return ((ChartRow)value).getDescription();
    } else if (value != null) {
      return value.toString();
    }
    return null;
  }

  /**
   * Number, transaction and chart columns.
   */
  public static class ThreeCol extends ChartJTable {
    public ThreeCol(TableModel model, String rendererName) {
      super(model, rendererName, DEFAULT_RESIZE_COLUMNS, DEFAULT_REMAINDER_COLUMNS, DEFAULT_REMAINDER_WEIGHTS);
    }
  }

  /**
   * Label and chart columns; the chart takes the rest of the width.
   */
  public static class TwoCol extends ChartJTable {
    public TwoCol(TableModel model, String rendererName) {
      super(model, rendererName, DEFAULT_RESIZE_COLUMNS, null, null);
    }
  }
}
