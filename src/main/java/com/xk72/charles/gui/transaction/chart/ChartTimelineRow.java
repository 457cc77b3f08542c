/*
 * Turns a transaction into a timeline bar. The bar is placed between the model's earliest start
 * and latest end, and request and response times are kept as segment boundaries. load must run
 * before getDescription, which reads the times and totalBytes that load stores.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.lib.PercentFormatter;
import com.xk72.charles.model.Transaction;

public final class ChartTimelineRow extends ChartRow {
	/**
	 * Sum of request and response header and body sizes, shown only in the description.
	 */
	private long totalBytes;
	private ChartTimelineTableModel model;

	public ChartTimelineRow(ChartTimelineTableModel model) {
		super();
		this.model=model;
	}

	public final void load(Transaction transaction) {
		rangeMin=model.minStart;
		rangeMax=model.maxEnd;
		startValue=transaction.getStartTime();
		// A zero time becomes -1, which both getDescription and the renderer treat as an event
		// that was not reached.
		eventTimes=new long[] {
			transaction.getRequestTime()!=0?transaction.getRequestTime():-1,
			transaction.getResponseTime()!=0?transaction.getResponseTime():-1,
		};
		// An unfinished transaction is stretched to the model's latest end, so its bar reaches the
		// right edge.
		if (transaction.getEndTime()>0) {
			endValue=transaction.getEndTime();
			open=false;
		} else {
			endValue=model.maxEnd;
			open=true;
		}
		totalBytes=transaction.getRequestHeaderSize()+transaction.getRequestSize()+
					  transaction.getResponseHeaderSize()+transaction.getResponseSize();
	}

	public final String getDescription() {
		StringBuffer buffer=new StringBuffer();

		// Start and end are shown relative to the earliest start in the model, not as absolute
		// times.
		PercentFormatter.appendDuration(buffer,startValue-rangeMin);
		if (!open) {
			buffer.append(" - ");
			PercentFormatter.appendDuration(buffer,endValue-rangeMin);
		} else {
			buffer.append(" - ...");
		}
		buffer.append("   ");

		// For start 1000, request 1040, response 1100 and end 1250 this gives Request 40, Latency
		// 60, Response 150 and Total 250; Latency appears only when both events were reached.
		if (eventTimes[0]!=-1) {
			buffer.append(" Request: ");
			PercentFormatter.appendDuration(buffer,eventTimes[0]-startValue);
			if (eventTimes[1]!=-1) {
				buffer.append(" Latency: ");
				PercentFormatter.appendDuration(buffer,eventTimes[1]-eventTimes[0]);
			}
		}
		if (eventTimes[1]!=-1) {
			buffer.append(" Response: ");
			PercentFormatter.appendDuration(buffer,endValue-eventTimes[1]);
		}

		buffer.append(" Total: ");
		PercentFormatter.appendDuration(buffer,endValue-startValue);
		buffer.append(" / ");
		buffer.append(model.formatter.formatBytesShort(totalBytes));

		return buffer.toString();
	}

	public final String getShortLabel() {
		return PercentFormatter.formatDuration(endValue-startValue);
	}

}
