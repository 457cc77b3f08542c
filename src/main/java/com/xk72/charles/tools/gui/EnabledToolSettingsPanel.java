/*
 * Base settings panel for tools with a single on/off switch. init reads the subclass's
 * configuration into a mode-1 ToolModePanel and lays out an optional blurb, the switch, then
 * whatever afterModePanel adds. save writes the switch back.
 */
package com.xk72.charles.tools.gui;

import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;

public abstract class EnabledToolSettingsPanel extends SettingsPanel {
  protected ToolModePanel pMode;
  private String blurb;

  public EnabledToolSettingsPanel(String title) {
    super(title);
  }


  public EnabledToolSettingsPanel(String title, String blurb) {
    this(title);
    this.blurb = blurb;
  }


  /**
   * Must run before save, because save reads pMode, which is only created here.
   */
  protected final void init() {
    EnabledToolConfiguration configuration = getConfiguration();

    this.pMode = new ToolModePanel(getTitle(), 1);
    this.pMode.setEnabled(configuration.isToolEnabled());

    setLayout(FormUtils.createWideLayout());
    if (this.blurb != null) {
      add(FormUtils.createWrappedTextArea(this.blurb));
    }
    add(this.pMode.getComponent());
    afterModePanel();
  }


  public boolean save() {
    EnabledToolConfiguration configuration;
    (configuration = getConfiguration()).setToolEnabled(this.pMode.isEnabled());
    // Always reports success. The configuration object is changed in place.
    return true;
  }


  protected abstract void afterModePanel();


  protected abstract EnabledToolConfiguration getConfiguration();
}
