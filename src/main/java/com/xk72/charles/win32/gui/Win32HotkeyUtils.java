/*
 * Registers two global hotkeys through native methods and switches them on or off to follow the
 * user-interface preference. initHotkeys must run first: it requires the native library, applies
 * the saved setting, and registers the HotkeyStateListener that later calls enableHotkeys or
 * disableHotkeys.
 */
package com.xk72.charles.win32.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.win32.Win32NativeSupport;

/**
 *
 * Interface to native Win32 hotkey support
 *
 */
public class Win32HotkeyUtils {
  private static int modAlt=0x1;
  private static int modControl=0x2;
  private static int modShift=0x4;
  private static int modWin=0x8;

  /**
   * Shared state that HotkeyStateListener compares against the new preference value.
   */
  static boolean hotkeysEnabled;

  public static native void registerHotkey(int id, int mod, int vkey);
  public static native void installHotkeys(HotkeyCallback callback);
  public static native void doUninstallHotkeys();

  public static void disableHotkeys() {
    if (Win32NativeSupport.isLibraryLoaded()) {
      hotkeysEnabled = false;
      doUninstallHotkeys();
    }
  }

  public static void initHotkeys() {
    if (Win32NativeSupport.isLibraryLoaded()) {
      UserInterfaceConfiguration config = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();

      if (config.isEnableHotkeys()) {
        enableHotkeys();
      }

      config.addPropertyChangeListener("enableHotkeys", new HotkeyStateListener());
    }
  }

  static void enableHotkeys() {
    // The flag is set before registration, so it stays true even if the install below fails.
    hotkeysEnabled = true;

    // Win+C and Ctrl+Alt+Shift+C
    registerHotkey(1, modWin, 'C');
    // The modifier bits combine to 0x1 | 0x2 | 0x4 = 0x7.
    registerHotkey(2, modAlt | modControl | modShift, 'C');

    try {
      installHotkeys(new HotkeyCallback());
    } catch (Exception e) {
      // A failing install is only logged to standard error.
      System.err.println("Failed to start Win32HotkeyUtils: "+e);
    }
  }
}
