/*
 * Base for view frames. It tracks the current and previous viewed object and passes each view
 * request through a licence check. If Licence.isLicensed is false and the time window since
 * startTime has run out, view parks the object and frame in static fields and shows a splash
 * window with a DelayedViewTask; otherwise it shows the object at once through doView. The static
 * fields are shared by all frames, so only the most recent parked request survives.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxyManager;
import com.xk72.charles.gui.Licence;
import com.xk72.charles.gui.SplashWindow;
import com.xk72.charles.gui.lib.ActionSwitcher;
import com.xk72.charles.gui.lib.SettingsFormHost;
import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.session.list.NodeSelector;

import java.awt.Component;

public abstract class BaseViewFrame
    implements ActionSwitcher {
  private static final long trialPeriod = 240320L;
  /**
   * Shared by every frame: the parked request, read and cleared by DelayedViewTask.
   */
  static Object pendingView;
  static BaseViewFrame pendingFrame;
  /**
   * Set when the class loads and reset by DelayedViewTask after the splash.
   */
  static long startTime = System.currentTimeMillis();

  protected NodeSelector modelSelector;
  private Object currentView;
  private Object previousView;

  public BaseViewFrame(NodeSelector modelSelector) {
    this.modelSelector = modelSelector;
  }

  public abstract Component getComponent();

  public abstract boolean accept(Object obj);

  public void refreshView() {
    if (currentView != null) {
      view(currentView);
    }
  }

  /**
   * The previous view is saved before the current one is cleared, so getPreviousView still reports
   * it. setCurrentView(null) also lets subclasses detach from the old object.
   */
  public final void view(Object object) {
    if (currentView != null) {
      previousView = currentView;
      setCurrentView(null);
    }
    if (Licence.isLicensed()
        || System.currentTimeMillis() - BaseViewFrame.startTime <= 240320L) {
      setCurrentView(object);
      doView(object);
    }
    else {
      // Only the first parked request opens the splash. Later requests while one is pending just
      // replace the object and frame, so a single splash runs and only the latest view is shown.
      if (BaseViewFrame.pendingView == null) {
        BaseViewFrame.pendingView = object;
        BaseViewFrame.pendingFrame = this;
        SplashWindow.show(ProxyManager.getFocusedFrame(),
                          new DelayedViewTask(this));
      }
      else {
        BaseViewFrame.pendingView = object;
        BaseViewFrame.pendingFrame = this;
      }
    }
  }

  /**
   * An overridable hook; ModelNodeViewFrame uses it to move its listeners to the new object.
   */
  protected void setCurrentView(Object aCurrentView) {
    currentView = aCurrentView;
  }

  public Object getCurrentView() {
    return currentView;
  }

  protected Object getPreviousView() {
    return previousView;
  }

  protected abstract void doView(Object object);

  /**
   * Clearing goes through setCurrentView, so subclass cleanup runs, and the previous view is
   * dropped as well.
   */
  public void clear() {
    if (currentView != null) {
      setCurrentView(null);
    }
    previousView = null;
  }

  public boolean finish() {
    return true;
  }

  protected void error(String message) {
    CharlesContext.getInstance().error(message);
  }

  public void switchActions(SettingsFormHost switchingActions) {
    // Adds this frame's items to the menu found under "view".
    addViewMenuItems(switchingActions.findMenu("view"));
  }

  protected abstract void addViewMenuItems(SwitchingMenu menu);

}
