/*
 * Runs a garbage collection request when the memory indicator is clicked.
 */
package com.xk72.charles.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class MemoryGcClickListener extends MouseAdapter {

	private CharlesFrame frame;

	MemoryGcClickListener(CharlesFrame frame) {
	}

	public final void mouseClicked(MouseEvent event) {
		// The label shows the effect only on the monitor thread's next pass.
		System.gc();
	}
}
