/*
 * Builds the Windows tray icon and its popup menu for a CharlesFrame. install first initialises
 * native tray support, then creates the icon with an image chosen by the current recording state.
 * It then adds toggle entries for recording, throttling, breakpoints, the Windows proxy, the
 * Firefox proxy and external proxies, followed by Show, Hide and Exit. Each toggle entry gets an
 * action that changes its setting and a listener that passes outside changes back to the same j
 * item, so entry and setting stay in step whichever side changes. uninstall releases the native
 * tray support.
 */
package com.xk72.charles.win32.gui;

import com.jeans.trayicon.TrayIconException;
import com.jeans.trayicon.WindowsTrayIcon;
import com.jeans.trayicon.i;
import com.jeans.trayicon.j;
import com.jeans.trayicon.l;
import com.jeans.trayicon.m;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.firefox.FirefoxProxy;
import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.tools.breakpoints.BreakpointsTool;
import com.xk72.charles.win32.Win32ProxyManager;

import java.awt.Toolkit;

/**
 *
 * Interface to native Win32 tray icons.
 *
 */
public final class TrayIconManager {
  /**
   * Lazily filled caches of the CharlesFrame and BreakpointsTool classes, each built once from an
   * empty array's component type.
   */
  private static Class charlesFrameClass;
  private static Class breakpointsToolClass;

  public TrayIconManager() { }

  public static void install(CharlesFrame frame) {
    CharlesContext context = CharlesContext.getInstance();
    ShowFrameAction showFrameAction = new ShowFrameAction(frame);

    try {
      WindowsTrayIcon.initTrayIcon("Charles");
    } catch (Throwable t) {
      // Any Throwable, Errors included, ends install here, leaving no icon and no menu.
      return;
    }

    try {
      // Only the first image depends on this, because RecordingIconListener swaps the image on
      // later changes.
      boolean isRecording = context.getProxyManager().getRecordingSession() != null;

      Toolkit toolkit = Toolkit.getDefaultToolkit();
      Class clazz = charlesFrameClass;
      if (clazz == null) {
        charlesFrameClass = clazz = (new CharlesFrame[0]).getClass().getComponentType();
      }
      WindowsTrayIcon icon = new WindowsTrayIcon(toolkit.getImage(clazz.getResource(isRecording ? "/charles_recording_16x16.gif" : "/charles_16x16.gif")), 16, 16);
      icon.setVisible(true);
      icon.setToolTipText("Charles Web Debugging Proxy");
      // The same ShowFrameAction instance also serves the Show entry below.
      icon.addActionListener(showFrameAction);

      // create popup menu
      i menu = new i();

      // add recording option
      j recordingMenuItem = new j("&Recording");
      recordingMenuItem.a(new RecordingToggleAction(context, recordingMenuItem, frame));
      menu.a(recordingMenuItem);

      // add throttling
      j throttlingMenuItem = new j("&Throttling");
      throttlingMenuItem.a(new ThrottlingToggleAction(context, throttlingMenuItem));
      menu.a(throttlingMenuItem);

      // Each listener is registered under one property name, so it fires only for that property.
      context.getProxyManager().addPropertyChangeListener("recordingSession", new RecordingIconListener(recordingMenuItem, icon));
      context.getProxyManager().addPropertyChangeListener("throttling", new ThrottlingListener(throttlingMenuItem));

      // add breakpoints menu item
      clazz = breakpointsToolClass;
      if (clazz == null) {
        breakpointsToolClass = clazz = (new BreakpointsTool[0]).getClass().getComponentType();
      }
      BreakpointsTool tool = (BreakpointsTool) context.getTool(clazz);
      j breakpointsMenuItem = new j("&Breakpoints");
      breakpointsMenuItem.a(new BreakpointsToggleAction(tool, breakpointsMenuItem));
      // The item gets the tool's current state once here, and later changes arrive through
      // BreakpointsToolListener.
      breakpointsMenuItem.a(tool.isActive());
      menu.a(breakpointsMenuItem);
      tool.addToolListener(new BreakpointsToolListener(breakpointsMenuItem));

      menu.a(new l());

      // add windows proxy menu item
      if (Win32ProxyManager.isAvailable()) {
        // This entry is added only when Win32ProxyManager reports itself available, so the menu
        // can lack it.
        j windowsProxyMenuItem = new j("&Windows Proxy");
        windowsProxyMenuItem.a(Win32ProxyManager.isEnabled());
        windowsProxyMenuItem.a(new WindowsProxyToggleAction(windowsProxyMenuItem));
        Win32ProxyManager.addListener(new WindowsProxyListener(windowsProxyMenuItem));
        menu.a(windowsProxyMenuItem);
      }

      // add mozilla proxy menu item
      j mozillaProxyMenuItem = new j("Mozilla &Firefox Proxy");
      mozillaProxyMenuItem.a(FirefoxProxy.isEnabled());
      mozillaProxyMenuItem.a(new FirefoxProxyAction(mozillaProxyMenuItem));
      FirefoxProxy.addListener(new FirefoxProxyListener(mozillaProxyMenuItem));
      menu.a(mozillaProxyMenuItem);

      menu.a(new l());

      // add external proxy server menu item
      ExternalProxyConfiguration config = CharlesContext.getInstance().getConfiguration().getExternalProxyConfiguration();
      j externalProxyMenuItem = new j("Use External Proxy Servers");
      externalProxyMenuItem.a(config.isEnabled());
      externalProxyMenuItem.a(new ExternalProxyToggleAction(config));
      config.addPropertyChangeListener(new ExternalProxyListener(externalProxyMenuItem));
      menu.a(externalProxyMenuItem);

      menu.a(new l());

      // create menu entries
      com.jeans.trayicon.m miShow = new m("&Show");
      miShow.a(showFrameAction);
      menu.a(miShow);
      m miHide = new m("&Hide");
      miHide.a(new HideFrameAction(frame));
      menu.a(miHide);
      m miExit = new m("&Exit");
      // Exit uses the frame's quitAction instead of an action class of its own.
      miExit.a(frame.quitAction);
      menu.a(miExit);

      icon.setPopup(menu);
    } catch (TrayIconException _ex) {
      // Tray errors after initialisation are printed and swallowed, so a visible icon can remain
      // without its popup.
      _ex.printStackTrace();
    } catch (InterruptedException _ex) {
      _ex.printStackTrace();
    }
  }

  public static void uninstall() {
    try {
      // Any Throwable from cleanup is ignored, so this does not throw even when install never
      // succeeded.
      WindowsTrayIcon.cleanUp();
    } catch (Throwable t) { }
  }
}
