/*
 * Holds the label, total size and count that ChartTypeRow and ChartTypeSizeComparator read.
 */
package com.xk72.charles.gui.transaction.chart;

class ChartTypeSummary {

	public String label;
	public long totalSize;
	public int count;
	
	ChartTypeTableModel model;
	
	public ChartTypeSummary(ChartTypeTableModel model, String label) {
		this.label=label;
	}
	

}
