/*
 * Displays one image in a label centred inside a scroll pane; each setter swaps the label's icon,
 * or for bytes that cannot be decoded shows a text message instead.
 */
package com.xk72.charles.gui.lib;

import java.awt.BorderLayout;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Shows one image, centred and scrollable.
 */
public class ImagePanel extends JPanel {
    private JLabel label = new JLabel();

    public ImagePanel() {
        super(new BorderLayout());
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setVerticalAlignment(SwingConstants.CENTER);
        add(new JScrollPane(label), BorderLayout.CENTER);
    }

    public void setImage(Image image) {
        // Clears any earlier error message so only the new icon shows.
        label.setText(null);
        label.setIcon(new ImageIcon(image));
    }

    /**
     * Bytes the toolkit can't decode show a message instead.
     */
    public void setImage(byte[] data) {
        ImageIcon icon = new ImageIcon(data);
        // A width of 0 or -1 means the toolkit could not load the bytes as an image.
        if (icon.getIconWidth() > 0) {
            label.setText(null);
            label.setIcon(icon);
        } else {
            label.setIcon(null);
            label.setText("Unable to display image");
        }
    }
}
