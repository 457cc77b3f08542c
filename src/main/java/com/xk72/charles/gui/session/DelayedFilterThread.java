package com.xk72.charles.gui.session;

import javax.swing.SwingUtilities;

// If the user stops typing for a small period then filter is applied asynchronously
final class DelayedFilterThread extends Thread {
	/**
	 * Waits 400 ms, then filters only if no newer keystroke has changed the frame's sequence
	 * number.
	 */
	private int filterId;

  final AbstractSessionFrame frame;

  DelayedFilterThread(AbstractSessionFrame paramAbstractSessionFrame, int filterId) {
    this.frame = paramAbstractSessionFrame;
    this.filterId = filterId;
	}

	public final void run() {
		try {
			// An interrupt only shortens the wait; the id check still runs.
			Thread.sleep(400L);
		} catch (InterruptedException interruptedException) {
		}

    // A newer request supersedes this one, so only the last pause in typing applies a filter.
    if (this.filterId != this.frame.sequenceFilterSequence)
			return;

		// The filter is applied on the event thread because it touches Swing components.
		SwingUtilities.invokeLater(new SequenceFilterRunnable(this));
	}
}
