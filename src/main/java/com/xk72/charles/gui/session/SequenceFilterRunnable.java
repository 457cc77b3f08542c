/*
 * Applies the keyword filter to the sequence list on the Swing thread after the typing delay,
 * choosing a regex filter, a plain filter or none, and showing pattern errors in the help label.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.lib.SearchFilter;
import com.xk72.charles.gui.session.list.AbstractNodeList;
import com.xk72.charles.model.ModelNodeFilter;

import java.util.regex.PatternSyntaxException;

final class SequenceFilterRunnable implements Runnable {
	private DelayedFilterThread filterThread;

	SequenceFilterRunnable(DelayedFilterThread thread) {
		this.filterThread = thread;
	}

	public final void run() {
		AbstractNodeList nodeList = (AbstractNodeList) filterThread.frame.sequenceNav.getSource();
		String keyword = this.filterThread.frame.sequenceKeywordFilter.getText();
		// Empty text removes the filter so every node shows again.
		if (keyword.length() > 0) {
			if (this.filterThread.frame.sequenceFilterRegex) {
				try {
					nodeList.setFilter(new SearchFilter(keyword));
					this.filterThread.frame.sequenceHelp.setVisible(false);
				} catch (PatternSyntaxException e) {
					this.filterThread.frame.sequenceHelp.setText(e.getMessage());
					this.filterThread.frame.sequenceHelp.setVisible(true);
				}
			} else {
				nodeList.setFilter(new TransactionFilter(keyword));
				this.filterThread.frame.sequenceHelp.setText(null);
				this.filterThread.frame.sequenceHelp.setVisible(false);
			}
		} else {
			nodeList.setFilter((ModelNodeFilter) null);
			this.filterThread.frame.sequenceHelp.setText(null);
			this.filterThread.frame.sequenceHelp.setVisible(false);
		}
	}

}
