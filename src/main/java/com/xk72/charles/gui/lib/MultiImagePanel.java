package com.xk72.charles.gui.lib;

import java.awt.FlowLayout;
import java.awt.Image;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows several images side by side, each labelled with its size.
 */
public class MultiImagePanel extends JScrollPane {
    private JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));

    public MultiImagePanel() {
        super();
        setViewportView(panel);
    }

    public void setImages(List images) {
        // Earlier images are removed, so each call replaces the whole set.
        panel.removeAll();
        for (Iterator it = images.iterator(); it.hasNext();) {
            ImageIcon icon = new ImageIcon((Image) it.next());
            // The caption is the pixel size, e.g. "640x480", shown under the image.
            JLabel label = new JLabel(icon.getIconWidth() + "x" + icon.getIconHeight(), icon, JLabel.CENTER);
            label.setHorizontalTextPosition(JLabel.CENTER);
            label.setVerticalTextPosition(JLabel.BOTTOM);
            panel.add(label);
        }
        // Needed after changing the children of a panel that may already be showing.
        panel.revalidate();
        panel.repaint();
    }
}
