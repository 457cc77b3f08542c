package com.xk72.charles.tools.lib;

/**
 * Told when a tool is switched on or off.
 */
public interface ToolListener {
  /**
   * Each method is passed the tool that changed, so one listener can watch several tools.
   */
  void toolActivated(CharlesTool tool);

  void toolDeactivated(CharlesTool tool);
}
