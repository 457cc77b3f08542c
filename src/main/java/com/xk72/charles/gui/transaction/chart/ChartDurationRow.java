/*
 * Fills one chart row of the duration chart from a transaction. The bar runs from zero to the
 * transaction's duration, scaled against the largest duration held by the model, and both labels
 * format that same duration.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.lib.PercentFormatter;
import com.xk72.charles.model.Transaction;

public final class ChartDurationRow extends ChartRow {
	
	private ChartDurationTableModel model;

	public ChartDurationRow(ChartDurationTableModel model) {
		super();
		this.model=model;
	}

	public final void load(Transaction transaction) {
		startValue=0;
		endValue=ChartDurationTableModel.getDuration(transaction);
		rangeMin=0;
		// The scale is shared across the model, so every duration row draws against the same
		// maximum and bar lengths stay comparable.
		rangeMax=model.maxDuration;
		// A zero end time marks an unfinished transaction, which the renderer paints in the
		// in-progress colours with a trailing ellipsis.
		open=transaction.getEndTime()==0;
	}

	public final String getDescription() {
		StringBuffer buffer=new StringBuffer();

		buffer.append("Duration ");
		buffer.append(PercentFormatter.formatDurationVerbose(endValue));

		return buffer.toString();
	}

	public final String getShortLabel() {
		return PercentFormatter.formatDuration(endValue);
	}

}
