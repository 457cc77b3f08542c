/*
 * Shows the current settings panel's help in a separate dialog. The help HTML is wrapped in a page
 * styled with the bundle's help.css and rendered read-only in a vertically scrolling text pane.
 * Escape is bound to a close action, and the dialog is centred over the settings dialog.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

final class ShowHelpListener implements ActionListener {
    final SettingsDialog dialog;

    ShowHelpListener(SettingsDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(final ActionEvent e) {
        // Without a tab pane the dialog is taken to hold one panel, so panels[0] is used, and with
        // tabs the selected component must be a SettingsPanel.
        SettingsPanel csp = dialog.tabPane != null ? (SettingsPanel) dialog.tabPane.getSelectedComponent() : dialog.panels[0];
        String help = csp.getHelp();
        // Null and empty help both fall back to a fixed message, so the pane always has text to
        // show.
        if (help == null || help.length() == 0) help = "No help is available.";

        // show the dialog
        final JDialog hd = new HelpDialog(this, dialog, csp.getTitle() + " Help");
        hd.getContentPane().setLayout(new BorderLayout());
        // The CSS is inlined into a style element so the text pane's HTML renderer applies it to
        // the help body.
        String s = CharlesContext.getInstance().getBundle().getString("help.css");
        String html = "<html><head><style type='text/css'>" + s +
                "</style></head><body>" + help +
                "</body></html>";
        JTextPane jTextPane = new JTextPane();
        jTextPane.setContentType("text/html");
        jTextPane.setText(html);
        jTextPane.setEditable(false);
        // Horizontal scrolling is turned off, so the text wraps to the viewport width, which
        // starts from this preferred width of 400.
        jTextPane.setPreferredSize(new Dimension(400, 10));
        jTextPane.setBorder(new EmptyBorder(10, 10, 10, 10));

        JScrollPane scrollPane = new JScrollPane(jTextPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBorder(null);
        hd.getContentPane().add(scrollPane, BorderLayout.CENTER);

        // Escape is bound on the root pane for any focused descendant, so it runs HelpCloseAction
        // wherever focus sits in the help window.
        hd.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke("ESCAPE"), "escape");
        hd.getRootPane().getActionMap().put("escape", new HelpCloseAction(this, hd));

        hd.setAlwaysOnTop(true);
        hd.setResizable(false);
        // pack must come before setLocationRelativeTo, so the final size is known when the dialog
        // is centred.
        hd.pack();
        hd.setLocationRelativeTo(dialog);
        hd.setVisible(true);
    }
}
