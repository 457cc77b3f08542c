/*
 * Base for tabbed validator frames with one general tab holding the detail panel from
 * scheduleRefresh; doView wraps a lone node into a one-element array so viewNodes always receives
 * an array, and the view menu binds the overview action to the menu shortcut plus 1.
 */
package com.xk72.charles.validator.gui;

import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.session.list.NodeSelector;
import com.xk72.charles.gui.transaction.frames.AbstractTabbedModelViewFrame;
import com.xk72.charles.gui.transaction.general.TransactionDetailBase;
import com.xk72.charles.model.ModelNode;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public abstract class SingleViewValidatorFrame extends AbstractTabbedModelViewFrame {
  private SingleViewValidatorFrame(final NodeSelector nodeSelector) {
    super(nodeSelector);
    // scheduleRefresh is called here, before subclass field initializers run, so implementations
    // must not rely on their own fields.
    addGeneralTab(scheduleRefresh());
  }

  protected abstract TransactionDetailBase scheduleRefresh();

  protected void doView(Object modelNode) {
    if (modelNode instanceof ModelNode[]) {
      viewNodes((ModelNode[]) modelNode);
    } else {
      viewNodes(new ModelNode[]{(ModelNode) modelNode});
    }
  }

  protected void addViewMenuItems(SwitchingMenu viewMenu) {
    JMenuItem menuItem = viewMenu.add(overviewAction);
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
  }
}
