/*
 * Settings tab for viewer preferences. The constructor reads the user interface configuration into
 * checkboxes, two radio pairs and two unit combo boxes, and lays them out in three titled groups.
 * save writes every control back to the same configuration. The radio pairs map to codes 0 and 1,
 * and the combo boxes store their selected index directly, so the order of added items must match
 * the codes the configuration holds.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.lib.FormUtils;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public class ViewersSettingsPanel extends SettingsPanel {
    private JCheckBox bShowLineNumbers = new JCheckBox("Show Line Numbers");
    private JCheckBox bLineWrap = new JCheckBox("Line Wrap");
    private JRadioButton rSessionNavStructureHorizontal = new JRadioButton("Tall");
    private JRadioButton rSessionNavStructureVertical = new JRadioButton("Wide");
    private JRadioButton rSessionNavSequenceHorizontal = new JRadioButton("Tall");
    private JRadioButton rSessionNavSequenceVertical = new JRadioButton("Wide");
    private JCheckBox bCombineHeadersAndBodyViewers = new JCheckBox("Combine Header and Body Viewers");
    private JCheckBox bCombineRequestAndResponse = new JCheckBox("Combine Request and Response");
    /**
     * The combo boxes are created in the constructor because their items have to exist before the
     * saved index is selected.
     */
    private JComboBox cSpeed;
    private JComboBox cTime;

    /**
     * Entry point that builds this panel and passes it to the inherited test method.
     */
    public static void main(String[] args) {
        new ViewersSettingsPanel().test();
    }

    public ViewersSettingsPanel() {
        super("Viewers");

        UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();

        bShowLineNumbers.setSelected(config.isShowLineNumbers());
        bLineWrap.setSelected(config.isLineWrap());
        ButtonGroup bgroup = new ButtonGroup();
        bgroup.add(rSessionNavStructureHorizontal);
        bgroup.add(rSessionNavStructureVertical);
        // Each radio pair shares one ButtonGroup, so only one button can be on. A stored code
        // other than 0 or 1 leaves both buttons off.
        rSessionNavStructureHorizontal.setSelected(config.getSessionNavStructureLayout() == 0);
        rSessionNavStructureVertical.setSelected(config.getSessionNavStructureLayout() == 1);
        // A new group for the sequence pair keeps it from clearing the structure pair's selection.
        bgroup = new ButtonGroup();
        bgroup.add(rSessionNavSequenceHorizontal);
        bgroup.add(rSessionNavSequenceVertical);
        rSessionNavSequenceHorizontal.setSelected(config.getSessionNavSequenceLayout() == 0);
        rSessionNavSequenceVertical.setSelected(config.getSessionNavSequenceLayout() == 1);
        bCombineHeadersAndBodyViewers.setSelected(config.isCombineHeadersAndBody());
        bCombineRequestAndResponse.setSelected(config.isCombineRequestAndResponse());

        cSpeed = new JComboBox();
        cSpeed.addItem("bytes / second");
        cSpeed.addItem("bits / second");
        // The stored value is used as an index, so 0 selects bytes / second and 1 selects bits /
        // second. A value below -1 or above 1 makes setSelectedIndex throw
        // IllegalArgumentException, while -1 clears the selection.
        cSpeed.setSelectedIndex(config.getUnitsSpeed());

        cTime = new JComboBox();
        cTime.addItem("seconds");
        cTime.addItem("milliseconds");
        // Time uses the same index mapping, with 0 for seconds and 1 for milliseconds.
        cTime.setSelectedIndex(config.getUnitsTime());

        setLayout(FormUtils.createMigLayout(null, false, false));

        // layout
        {
            // The three columns hold a caption, the first radio button and the growing second
            // button. The checkboxes span all three, and wrap starts a new row after each third
            // cell.
            JPanel cPanel = new JPanel(new MigLayout("wrap,fillx", "[][fill][fill,grow]", "[]u[]"));
            cPanel.setBorder(FormUtils.createTitledBorder("Layout"));

            cPanel.add(bCombineHeadersAndBodyViewers, "span");
            cPanel.add(bCombineRequestAndResponse, "span");

            // The label constraint puts the caption in the first column, so each row reads
            // caption, Tall, Wide.
            cPanel.add(new JLabel("Structure View:"), "label");
            cPanel.add(rSessionNavStructureHorizontal);
            cPanel.add(rSessionNavStructureVertical);

            cPanel.add(new JLabel("Sequence View:"), "label");
            cPanel.add(rSessionNavSequenceHorizontal);
            cPanel.add(rSessionNavSequenceVertical);

            add(cPanel);
        }

        // text
        {
            JPanel cPanel = new JPanel(FormUtils.createMigLayout(null, false, false));
            cPanel.setBorder(FormUtils.createTitledBorder("Text"));

            cPanel.add(bShowLineNumbers);
            cPanel.add(bLineWrap);
            add(cPanel);
        }

        // units
        {
            // The two columns with wrap pair each caption with its combo box, giving one row per
            // unit.
            JPanel cPanel = new JPanel(new MigLayout("wrap,fillx", "[label][fill,grow]"));
            cPanel.setBorder(FormUtils.createTitledBorder("Display Units"));

            cPanel.add(new JLabel("Speed:"));
            cPanel.add(cSpeed);
            cPanel.add(new JLabel("Time:"));
            cPanel.add(cTime);

            add(cPanel);
        }
    }

    /**
     * Always returns true, because nothing is validated and each control's state is copied
     * straight into the configuration.
     */
    public boolean save() {
        UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();

        config.setShowLineNumbers(bShowLineNumbers.isSelected());
        config.setLineWrap(bLineWrap.isSelected());
        // Horizontal selected stores 0 and anything else stores 1, so if a stored code of 2 left
        // both buttons off, saving writes 1.
        config.setSessionNavStructureLayout(rSessionNavStructureHorizontal.isSelected() ? 0 : 1);
        config.setSessionNavSequenceLayout(rSessionNavSequenceHorizontal.isSelected() ? 0 : 1);
        config.setCombineHeadersAndBody(bCombineHeadersAndBodyViewers.isSelected());
        config.setCombineRequestAndResponse(bCombineRequestAndResponse.isSelected());
        // The selected index is stored as is, so choosing bits / second saves 1, which matches the
        // order the items were added in the constructor.
        config.setUnitsSpeed(cSpeed.getSelectedIndex());
        config.setUnitsTime(cTime.getSelectedIndex());

        return true;
    }

}
