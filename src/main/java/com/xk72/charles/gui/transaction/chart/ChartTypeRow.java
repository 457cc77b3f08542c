package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.model.Transaction;

/**
 * Shows one bucket of the type chart as a bar of the bucket's total size, together with its share
 * of the model's total and its transaction count. Rows are filled through loadBucket, not load.
 */
public final class ChartTypeRow extends ChartRow {

	private int count;

	private ChartTypeTableModel model;

	public ChartTypeRow(ChartTypeTableModel model) {
		super();
		this.model=model;
	}

	public final void load(Transaction transaction) {
		// not used
	}

	public final void loadBucket(ChartTypeSummary bucket) {
		startValue=0;
		endValue=bucket.totalSize;
		rangeMin=0;
		rangeMax=model.maxSize;
		count=bucket.count;
	}

	public final String getDescription() {
		StringBuffer buffer=new StringBuffer();
		
		// The share is endValue divided by model.totalSize. For example, 250 bytes out of 1000
		// passes 0.25 to formatPercent.
		buffer.append(model.formatter.formatPercent((double)endValue/model.totalSize));
		buffer.append(" ");
		buffer.append(model.formatter.formatBytesWithCount(endValue));
		buffer.append(" Count ");
		buffer.append(count);
		
		return buffer.toString();
	}

	public final String getShortLabel() {
		// The short label repeats the same percentage and appends the short byte size in
		// parentheses.
		return new StringBuffer().append(model.formatter.formatPercent((double)endValue/model.totalSize)).append(" (").append(model.formatter.formatBytesShort(endValue)).append(")").toString();
	}

}
