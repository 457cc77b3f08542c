/*
 * Fills one chart row of the size chart. The bar spans zero to the transaction's total response
 * size, scaled against the model's largest size, and the labels come from the model's formatter.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.model.Transaction;

public final class ChartSizeRow extends ChartRow {

	private ChartSizeTableModel model;

	public ChartSizeRow(ChartSizeTableModel model) {
		super();
		this.model=model;
	}

	public final void load(Transaction transaction) {
		startValue=0;
		endValue=transaction.getTotalResponseSize();
		rangeMin=0;
		// Because every row shares model.maxSize, the largest response fills the full bar width.
		rangeMax=model.maxSize;
		open=transaction.getEndTime()==0;
	}

	public final String getDescription() {
		StringBuffer buffer=new StringBuffer();

		buffer.append("Size ");
		buffer.append(model.formatter.formatBytesWithCount(endValue));

		return buffer.toString();
	}

	public final String getShortLabel() {
		return model.formatter.formatBytesShort(endValue);
	}

}
