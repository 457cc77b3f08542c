/*
 * Builds the find dialog: a text field, case and whole-word options, four checkboxes for the parts
 * of a transaction to search, and a choice between the whole session and the selection. The Find
 * button hands the dialog and its parent frame to SearchActionListener, which reads these
 * package-visible fields directly to build a SearchOptions and open the results. Cancel, Escape
 * and that listener all only hide the dialog, so the controls keep their values while it is
 * hidden.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.FormUtils;

import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

public class FindDialog extends JDialog {
    /**
     * Package-private because SearchActionListener reads these controls directly; renaming or
     * hiding them breaks that listener.
     */
    JTextField input = new JTextField(20);
    JCheckBox caseSensitive = new JCheckBox("Case sensitive");
    JCheckBox wholeWords = new JCheckBox("Whole words only");

    JCheckBox whereRequestHeader;
    JCheckBox whereRequestBody;
    JCheckBox whereResponseHeader;
    JCheckBox whereResponseBody;

    JRadioButton scopeSession;
    /**
     * Only scopeSession is read elsewhere; the button group makes Selected the case where Session
     * is not selected, so scopeSelection needs no outside access.
     */
    private JRadioButton scopeSelection;

    public FindDialog(CharlesFrame parent) {
        super(parent, "Find");

        // create scope options
        ButtonGroup scopeButtons = new ButtonGroup();
        scopeSession = new JRadioButton("Session");
        scopeSelection = new JRadioButton("Selected");
        scopeButtons.add(scopeSession);
        scopeButtons.add(scopeSelection);        
        // Session is preselected so that one of the two exclusive buttons is always on.
        scopeSession.setSelected(true);

        // create where options
        whereRequestHeader = new JCheckBox("Request Header");
        whereRequestBody = new JCheckBox("Request Body");
        whereResponseHeader = new JCheckBox("Response Header");
        whereResponseBody = new JCheckBox("Response Body");
        // All four parts start checked; if the user clears all four, the where mask is 0 and the
        // search finds nothing.
        whereRequestHeader.setSelected(true);
        whereRequestBody.setSelected(true);
        whereResponseHeader.setSelected(true);
        whereResponseBody.setSelected(true);

        JButton find = new JButton("Find");
        JButton cancel = new JButton("Cancel");

        Container container = getContentPane();
        // Two columns: the label and input share the first row through "split 2,span", and the
        // options and scope panels sit side by side in the next row.
        container.setLayout(new MigLayout("wrap,fill", "[][]"));
        container.add(new JLabel("Text to find:"), "label,split 2,span");
        container.add(input, "growx");

        JPanel options = new JPanel(new MigLayout("wrap,fill,ins 0", "[fill,grow]"));
        JPanel subOptions = new JPanel(FormUtils.createMigLayout(null, false, false));
        subOptions.setBorder(FormUtils.createTitledBorder("Options"));
        subOptions.add(caseSensitive);
        subOptions.add(wholeWords);
        options.add(subOptions);

        subOptions = new JPanel(FormUtils.createMigLayout(null, false, false));
        subOptions.setBorder(FormUtils.createTitledBorder("Search In"));
        subOptions.add(whereRequestHeader);
        subOptions.add(whereRequestBody);
        subOptions.add(whereResponseHeader);
        subOptions.add(whereResponseBody);
        options.add(subOptions);

        JPanel scopeOptions = new JPanel(new MigLayout("wrap,fill,ins 0", "[fill,grow]"));
        subOptions = new JPanel(FormUtils.createMigLayout(null, false, false));
        subOptions.setBorder(FormUtils.createTitledBorder("Scope"));
        subOptions.add(scopeSession);
        subOptions.add(scopeSelection);
        scopeOptions.add(subOptions);

        container.add(options, "aligny top,growx");
        container.add(scopeOptions, "aligny top,growx");

        container.add(cancel, "tag cancel, split 2, span");
        container.add(find, "tag ok");
        // The default button lets Enter in the text field run Find.
        getRootPane().setDefaultButton(find);

        // bind escape to close
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
        // Escape works whenever focus is anywhere inside the dialog, and it hides the dialog just
        // as Cancel does.
        getRootPane().getActionMap().put("escape", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });

        pack();
        // Pads the packed size by 100 pixels wide and 30 high to give the fields spare room.
        setSize(getWidth() + 100, getHeight() + 30);
        // Places the dialog 20 pixels right of and below the parent's top-left corner.
        setLocation((int) parent.getLocation().getX() + 20,
                (int) parent.getLocation().getY() + 20);

        cancel.addActionListener(new CloseDialogListener(this));
        // The search listener gets the parent frame because FindResultsDialog searches that
        // frame's selected session frame.
        find.addActionListener(new SearchActionListener(this, parent));
    }

    /**
     * Selecting all of the text on each show means that typing replaces the previous search text.
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            input.selectAll();
        }
    }
}
