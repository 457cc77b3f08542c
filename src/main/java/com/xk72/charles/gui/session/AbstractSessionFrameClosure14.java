package com.xk72.charles.gui.session;

import java.awt.Dimension;

import javax.swing.JTextField;

// An extension of JTextField that has a maximum height of its preferred size
class AbstractSessionFrameClosure14 extends JTextField {
	/**
	 * Width is Short.MAX_VALUE so the field can stretch horizontally; the height is overwritten on
	 * every call.
	 */
	private Dimension maximumSize = new Dimension(Short.MAX_VALUE, 0);

  final AbstractSessionFrame frame;

	AbstractSessionFrameClosure14(AbstractSessionFrame paramAbstractSessionFrame, int width) {
    super(width);
    this.frame= paramAbstractSessionFrame;
	}

	public Dimension getMaximumSize() {
		Dimension size = getPreferredSize();
		// Caps the height at the preferred height, so a layout cannot stretch the field
		// vertically.
		maximumSize.height = size.height;
		return maximumSize;
	}
}
