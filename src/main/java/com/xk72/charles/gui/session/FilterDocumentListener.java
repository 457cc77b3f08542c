package com.xk72.charles.gui.session;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

// Applies sequence filter when a key is typed in the keyword filter
final class FilterDocumentListener implements DocumentListener {
	/**
	 * Any change to the keyword document, whether insert, remove or attribute change, triggers
	 * access$1300 on the frame.
	 */
	private AbstractSessionFrame frame;

	FilterDocumentListener(AbstractSessionFrame frame) {
		this.frame = frame;
	}

	public final void changedUpdate(DocumentEvent event) {
		frame.startSequenceFilter();
	}

	public final void insertUpdate(DocumentEvent event) {
		frame.startSequenceFilter();
	}

	public final void removeUpdate(DocumentEvent event) {
		frame.startSequenceFilter();
	}

}
