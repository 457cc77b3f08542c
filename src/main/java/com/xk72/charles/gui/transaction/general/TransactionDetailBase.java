/*
 * Base for detail models that feed a tree table. Subclasses supply the table model, take the
 * selected nodes and refresh. The base provides shared formatting: a compression ratio from two
 * sizes, and a timestamp that can include milliseconds depending on the time-unit setting.
 */
package com.xk72.charles.gui.transaction.general;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.PercentFormatter;
import com.xk72.charles.gui.lib.treetable.TreeTableModel2;
import com.xk72.charles.model.ModelNode;

import java.text.DateFormat;
import java.util.Date;

abstract public class TransactionDetailBase {
  /**
   * Short date and medium time style, for the default locale. The instance belongs to this object,
   * and DateFormat is not synchronized.
   */
  private DateFormat dateFormat;
  protected final PercentFormatter formatter;

  public TransactionDetailBase() {
    dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
    formatter = new PercentFormatter();
  }

	public abstract TreeTableModel2 createTreeTableModel();
	public abstract void setNodes(final ModelNode[] nodes);
	public abstract void refresh();

  protected final String formatRatio(long size, long originalSize) {
    // A zero or negative original size gives "N/A" and avoids a division by zero.
    if(originalSize > 0) {
			// Shrinkage: size 250 against 1000 passes 0.75 to formatPercent. Growth: size 1500
			// against 1000 passes 0.5 and appends " expanded". Equal sizes pass 0.
			if(originalSize >= size)
				return formatter.formatPercent(1 - ((double)size / originalSize));
			else
				return formatter.formatPercent(((double) size / originalSize) - 1) + " expanded";
    } else {
      return "N/A";
    }
  }

  protected final String formatTime(Date time) {
    // Any time-unit setting other than 1 uses the plain date format with no milliseconds.
    if(CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().getUnitsTime() == 1) {
      // Time units setting 1 adds the milliseconds part to the date. Milliseconds are
      // zero-padded to three digits, so 5 ms appears as ".005".
      return dateFormat.format(time) + "." + String.format("%03d", (long)time.getTime() % 1000);
    } else {
      return dateFormat.format(time);
    }
  }
}
