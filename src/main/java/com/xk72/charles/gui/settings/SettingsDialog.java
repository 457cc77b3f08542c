/*
 * Settings window that shows one or more SettingsPanel instances, either directly or as tabs,
 * above Cancel, OK, an optional Apply button and an optional Help button. The whole layout is
 * built inside setVisible(true), so panels and showApply must be set before the dialog is shown.
 * save(close) validates every panel through preSave, saves each one, optionally writes the global
 * configuration, moves the state to STATE_SAVED and notifies change listeners. closeDialog and
 * save both update the state through setState, which wakes any thread waiting in showAndWait on
 * stateMutex.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.PackAwareJDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.EventListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class SettingsDialog extends PackAwareJDialog {
  /**
   * State codes compared against and returned by showAndWait and getState.
   */
  private static int STATE_PENDING = 1;
  private static int STATE_SAVED = 2;
  private static int STATE_CLOSED = 3;

  JTabbedPane tabPane;
  SettingsPanel[] panels;
  /**
   * Written only inside setState while holding stateMutex; getState reads it without the lock.
   */
  private int state;
  /**
   * When true, a successful save also writes the application configuration through CharlesContext.
   */
  private boolean saveConfig = true;
  /**
   * Read only in layoutDialog, so setShowApply has an effect only if it is called before the
   * dialog is shown.
   */
  private boolean showApply;
  /**
   * Monitor shared by showAndWait, which waits on it, and setState, which notifies all waiters.
   */
  private Object stateMutex = new Object();
  /**
   * Created lazily by the first addChangeListener call; while it is null, fireStateChanged does
   * nothing.
   */
  private EventListenerList listeners;

  public SettingsDialog(Dialog parent, String title, SettingsPanel panel) {
    this(parent, title, new SettingsPanel[] {panel});
  }

  public SettingsDialog(Dialog parent, String title, SettingsPanel[] panels) {
    super(parent, title);

    this.panels = panels;
  }

  public SettingsDialog(Frame parent, SettingsPanel panel) {
    this(parent, panel.getTitle(), new SettingsPanel[] {panel});
  }

  public SettingsDialog(Frame parent, String title, SettingsPanel panel) {
    this(parent, title, new SettingsPanel[] {panel});
  }

  public SettingsDialog(Frame parent, String title, SettingsPanel[] panels) {
    super(parent, title);

    this.panels = panels;
  }

  SettingsDialog(Window parent, String title, SettingsPanel panel) {
    super(parent, title);

    this.panels = new SettingsPanel[] {panel};
  }

  /**
   * Showing rebuilds the layout and centres the dialog over its owner before the superclass makes
   * it visible; hiding goes straight to the superclass.
   */
  public void setVisible(boolean show) {
    if (show) {
      layoutDialog();
      setLocationRelativeTo(getOwner());
    }

    super.setVisible(show);
  }

  /**
   * After showing, the thread waits on stateMutex for as long as the state equals STATE_PENDING;
   * an interrupt ends the wait early, and whatever state is current is returned either way.
   */
  public int showAndWait() {
    setVisible(true);

    synchronized(stateMutex) {
      while (getState() == STATE_PENDING) {
        try {
          stateMutex.wait();
        } catch (InterruptedException e) {
          break;
        }
      }

      return getState();
    }
  }

  public int getState() {
    return state;
  }

  /**
   * Waiters are notified only on a real change, so setting the same state twice wakes nobody the
   * second time.
   */
  private void setState(int state) {
    synchronized(stateMutex) {
      if (this.state != state) {
        this.state = state;
        stateMutex.notifyAll();
      }
    }
  }

  /**
   * These methods lock the dialog itself rather than stateMutex, so listener registration and
   * state waiting never block each other.
   */
  public synchronized void addChangeListener(ChangeListener listener) {
    if (listeners == null) listeners = new EventListenerList();

    listeners.add(ChangeListener.class, listener);
  }

  public synchronized void removeChangeListener(ChangeListener listener) {
    if (listeners != null) listeners.remove(ChangeListener.class, listener);
  }

  /**
   * The content pane's layout is set before panels is checked, so a null or empty array throws
   * IllegalArgumentException after that change. One panel is wrapped in an inset panel with no
   * tabs; three panels become a JTabbedPane with three tabs named by each panel's getTitle.
   */
  private void layoutDialog() {
    getContentPane().setLayout(FormUtils.createMigLayout(null, false, true));

    if (panels == null || panels.length == 0) {
      throw new IllegalArgumentException("SettingsDialog must have at least one panel");
    }

    if (panels.length == 1) {
      JPanel insetPanel = new JPanel(FormUtils.createInsetMigLayout(null, false, false));
      insetPanel.add(panels[0]);
      getContentPane().add(insetPanel, "grow");
    } else {
      tabPane = new JTabbedPane();
      for (int i = 0; i < panels.length; i++) {
        tabPane.add(panels[i].getTitle(), panels[i]);
      }
      getContentPane().add(tabPane, "grow");
    }

    // The MigLayout tag constraints let the layout place the Cancel, Apply, OK and Help buttons in
    // the platform's usual order.
    JPanel buttonPanel = new JPanel(FormUtils.createInsetMigLayout(null, false, false));

    JButton cancel = new JButton("Cancel");
    cancel.setRequestFocusEnabled(true);
    cancel.addActionListener(new DialogCancelListener(this));
    buttonPanel.add(cancel, "tag cancel,split");

    if (showApply) {
      JButton apply = new JButton("Apply");
      apply.setRequestFocusEnabled(true);
      apply.addActionListener(new DialogSaveListener(this));
      buttonPanel.add(apply, "tag apply");
    }

    JButton ok = new JButton("OK");
    ok.setRequestFocusEnabled(true);
    // Making OK the root pane's default button lets Enter trigger a save and close from anywhere
    // in the dialog.
    getRootPane().setDefaultButton(ok);
    ok.addActionListener(new DialogSaveAndCloseListener(this));
    buttonPanel.add(ok, "tag ok");

    // A Help button is added when at least one panel has non-empty help text; for example, one
    // panel with null help and one with text gives true.
    boolean hasHelp = false;
    for (int i = 0; i < panels.length; i++) {
      if (panels[i].getHelp() != null && panels[i].getHelp().length() > 0) {
        hasHelp = true;
        break;
      }
    }

    if (hasHelp) addHelpButton(buttonPanel);

    getContentPane().add(buttonPanel);

    // Escape is bound at the root pane for WHEN_ANCESTOR_OF_FOCUSED_COMPONENT so it works
    // whichever child has focus, and it leads to closeDialog and STATE_CLOSED.
    AbstractAction escListener = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        closeDialog();
      }
    };
    getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
    getRootPane().getActionMap().put("escape", escListener);

    setResizable(true);

    pack();
  }

  private void addHelpButton(JPanel buttonPanel) {
    JButton help = new JButton("Help");
    // Look-and-feel client properties that request a help-style button where the look and feel
    // supports them.
    help.putClientProperty("Quaqua.Button.style", "help");
    help.putClientProperty("JButton.buttonType", "help");
    buttonPanel.add(help, "tag help");
    help.addActionListener(new ShowHelpListener(this));

    // With a single panel, the enabled state is fixed once here; with several panels, the tab pane
    // built in layoutDialog always exists on this branch, and a listener tracks tab changes
    // instead.
    if (panels.length == 1) {
      help.setEnabled(panels[0].getHelp() != null);
    } else {
      tabPane.addChangeListener(new HelpButtonStateListener(this, help));
    }
  }

  /**
   * All preSave checks run first, so a validation failure stops before anything is written and
   * returns false. A save() returning false stops the loop, but earlier panels stay saved. When
   * close is true, the state becomes STATE_SAVED before the dialog is disposed.
   */
  protected boolean save(boolean close) {
    try {
      for (int i = 0; i < panels.length; i++) {
        try {
          if (!panels[i].preSave()) {
            return false;
          }
        } catch (SettingsException e) {
          // The error text reads "field: message", or just the message when no field is named,
          // under a title made of the panel's title plus " Error".
          String field = e.getField();

          ExtendedJOptionPane.showMessageDialog(this, (field != null ? field + ": " : "") + e.getMessage(), panels[i].getTitle() + " Error", JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }

      for (int i = 0; i < panels.length; i++) {
        if (!panels[i].save()) {
          return false;
        }
      }

      if (saveConfig) {
        CharlesContext.getInstance().saveConfig();
      }

      // The state is set before disposal and listener notification, so listeners see STATE_SAVED
      // when they run.
      setState(STATE_SAVED);
      if (close) {
        dispose();
      }

      fireStateChanged(new ChangeEvent(this));

      return true;
    } catch (RuntimeException e) {
      e.printStackTrace();

      ExtendedJOptionPane.showMessageDialog(this, e, "Charles Settings", JOptionPane.ERROR_MESSAGE);

      return false;
    }
  }

  private void fireStateChanged(ChangeEvent e) {
    if (listeners != null) {
      EventListener[] ll = listeners.getListeners(ChangeListener.class);

      for (int i = 0; i < ll.length; i++) {
        ((ChangeListener) ll[i]).stateChanged(e);
      }
    }
  }

  /**
   * The dialog is disposed first, and then STATE_CLOSED is set, which wakes any thread blocked in
   * showAndWait.
   */
  final void closeDialog() {
    dispose();
    setState(STATE_CLOSED);
  }

  public boolean isSaveConfig() {
    return saveConfig;
  }

  public void setSaveConfig(boolean saveConfig) {
    this.saveConfig = saveConfig;
  }

  public boolean isShowApply() {
    return showApply;
  }

  public void setShowApply(boolean showApply) {
    this.showApply = showApply;
  }
}
