/*
 * Builds a small form for iterations, concurrency and a new-session choice, and shows it in a
 * confirm dialog over the focused frame. It then checks both numbers and configures and starts a
 * ConfigurableRepeater on the nodes given at construction.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxyManager;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.repeat.ConfigurableRepeater;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Asks for the number of iterations and the concurrency, and whether to record into a new session,
 * then repeats the transactions under the given nodes.
 */
public class AdvancedRepeatAction extends AbstractAction {
  private ModelNode[] nodes;

  public AdvancedRepeatAction(ModelNode[] nodes) {
    super("Advanced Repeat...");
    this.nodes = nodes;
  }

  /**
   * A single node is wrapped in a one-element array, so both constructors feed the same repeat
   * path.
   */
  public AdvancedRepeatAction(ModelNode node) {
    this(new ModelNode[]{node});
  }

  public void actionPerformed(ActionEvent e) {
    JTextField iterations = new JTextField("1", 6);
    JTextField concurrency = new JTextField("1", 6);
    JCheckBox newSession = new JCheckBox("Show results in a new session", true);
    JPanel panel = new JPanel(new MigLayout("wrap,ins 0", "[label][]"));
    panel.add(new JLabel("Iterations:"));
    panel.add(iterations);
    panel.add(new JLabel("Concurrency:"));
    panel.add(concurrency);
    panel.add(newSession, "span");
    // Cancel or closing the dialog ends the action with nothing repeated.
    if (ExtendedJOptionPane.showConfirmDialog(ProxyManager.getFocusedFrame(), panel, "Advanced Repeat", JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
      return;
    }
    int i, c;
    try {
      // Surrounding spaces are trimmed, so " 3 " parses to 3; text such as "2.5" or an empty field
      // throws and is reported below.
      i = Integer.parseInt(iterations.getText().trim());
      c = Integer.parseInt(concurrency.getText().trim());
    } catch (NumberFormatException ex) {
      CharlesContext.getInstance().error("Iterations and concurrency must be whole numbers.");
      return;
    }
    // Zero or negative counts, such as 0 iterations, are refused before a repeater is built.
    if (i < 1 || c < 1) {
      CharlesContext.getInstance().error("Iterations and concurrency must be at least 1.");
      return;
    }
    ConfigurableRepeater repeater = new ConfigurableRepeater(nodes);
    repeater.setIterations(i);
    repeater.setConcurrency(c);
    // When the box is unchecked, no session is set on the repeater.
    if (newSession.isSelected()) {
      repeater.setSession(CharlesContext.getInstance().getFileManager().createEmptySession());
    }
    repeater.start();
  }
}
