/*
 * Forwards DDE requests by running the main method of Win32DDEManager$Execute, which opens a file,
 * or of Win32DDEManager$Activate, through AppLauncher with its loader. Each class is looked up
 * once and cached in a static field. Any Throwable is printed to stderr rather than thrown.
 */
package com.xk72.charles.win32;

public class Win32DDEManager {
    private static Class executeClass;
    private static Class activateClass;

    public static void execute(String string) {
        try {
            if (executeClass == null) {
                // The class comes from the component type of an empty array, and only its name is
                // passed on to runMain.
                executeClass = new Win32DDEManager$Execute[0].getClass().getComponentType();
            }

            com.xk72.lib.AppLauncher.runMain(executeClass.getName(), new String[]{string}, com.xk72.lib.AppLauncher.getLoader());
        } catch (Throwable throwable) {
            System.err.println("Win32DDEManager failed to execute: " + throwable);
        }

    }

    public static void activate() {
        try {
            if (activateClass == null) {
                activateClass = new Win32DDEManager$Activate[0].getClass().getComponentType();
            }

            // Activate gets null rather than an argument array.
            com.xk72.lib.AppLauncher.runMain(activateClass.getName(), null, com.xk72.lib.AppLauncher.getLoader());
        } catch (Throwable throwable) {
            System.err.println("Win32DDEManager failed to activate: " + throwable);
        }

    }
}
