/*
 * Settings page for recording limits: an optional cap on the number of requests and a size limit
 * in megabytes. The constructor turns the stored values into checkbox and field state. preSave
 * validates the text. save converts it back, showing an information dialog whenever a request cap
 * is stored. A stored maximum of zero stands for no cap.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.RecordingConfiguration;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.lib.FormUtils;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

class RecordingSettingsPanel$LimitsPanel extends SettingsPanel {
    JCheckBox cbLimit = new JCheckBox("Limit Recording History");
    private JTextField fLimit = new JTextField(4);
    JTextField fMaxTransactions = new JTextField(4);
    JLabel lMaxTransactions = new JLabel("Max Requests:");

    final RecordingSettingsPanel owner;

    public RecordingSettingsPanel$LimitsPanel(RecordingSettingsPanel panel) {
       super(CharlesContext.getInstance().getBundle().getString("settings.recording.limits.name"));
       this.owner = panel;

       setHelp(CharlesContext.getInstance().getBundle().getString("settings.recording.limits.help"));

       final RecordingConfiguration recordingConfiguration = ctx.getConfiguration().getRecordingConfiguration();

       // A stored maximum above zero means a cap is active. For example, 500 ticks the box and
       // shows "500", while 0 leaves it unticked with an empty field.
       cbLimit.setSelected(recordingConfiguration.getMaxTransactions() > 0);
       cbLimit.addItemListener(new RecordingLimitsListener(this, panel));
       // The field and label start enabled only when the box is ticked, matching the state loaded
       // above.
       fMaxTransactions.setEnabled(cbLimit.isSelected());
       lMaxTransactions.setEnabled(cbLimit.isSelected());
       fMaxTransactions.setText(recordingConfiguration.getMaxTransactions() > 0 ? "" + recordingConfiguration.getMaxTransactions() : "");
       fLimit.setText("" + recordingConfiguration.getLimit());

       setLayout(FormUtils.createWideLayout());
       JPanel box = new JPanel(new MigLayout("wrap,fill", "[label][fill,grow]"));
       box.setBorder(new TitledBorder("Recording Limits"));

       box.add(cbLimit, "span,align left");
       box.add(lMaxTransactions, "gap indent");
       box.add(fMaxTransactions);
       box.add(new JLabel("Recording Size Limit (MB):"));
       box.add(fLimit);
       add(box);
    }

    public boolean preSave() throws SettingsException {
        if (cbLimit.isSelected()) {
            // With the box ticked, an empty field is rejected before parsing, and so are parsed
            // values such as "0" or "-5".
            if (fMaxTransactions.getText().length() <= 0)
                throw new SettingsException("Max Requests", "Value must be empty or greater than 0.");

            final int maxTransactions = prefToInt("Max Requests", fMaxTransactions.getText());
            if (maxTransactions <= 0)
                throw new SettingsException("Max Requests", "Value must be empty or greater than 0.");
        }

        // The result is unused; the call only lets prefToInt check the size text before save runs.
        prefToInt("Recording Size Limit", fLimit.getText());

        return true;
    }

    public boolean save() {
       RecordingConfiguration recordingConfiguration = ctx.getConfiguration().getRecordingConfiguration();
       // prefToIntSafe is used here, relying on preSave having already checked the text.
       recordingConfiguration.setLimit(prefToIntSafe(fLimit.getText()));
       if (cbLimit.isSelected() && fMaxTransactions.getText().length() > 0) {
           final int maxTransactions = prefToIntSafe(fMaxTransactions.getText());
           // The warning is shown on every save that keeps a cap, before the new maximum is
           // stored.
           ExtendedJOptionPane.showMessageDialog(this, "A recording limit means that old requests will automatically be cleared from the session when the limit is reached. Please ensure that the limit is set high enough so that you do not unexpectedly lose data.", "Recording Limits", JOptionPane.INFORMATION_MESSAGE);
           recordingConfiguration.setMaxTransactions(maxTransactions);
       } else
           recordingConfiguration.setMaxTransactions(0);

       return true;
    }
}
