package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.model.Transaction;

/**
 * Values are in the row's own units; the renderer maps rangeMin..rangeMax onto the bar width.
 */
public abstract class ChartRow {

	public abstract void load(Transaction t);

	public abstract String getDescription();

	public abstract String getShortLabel();

	/**
	 * Set while in progress; drawn with in-progress colors and "..." after the label.
	 */
	public boolean open;
	public long startValue;                  // start point
	public long endValue;                    // end point
	public long rangeMin, rangeMax;          // min/max range for scale
	public long[] eventTimes;                  // times of events in the transaction lifecycle, -1 if not reached

}
