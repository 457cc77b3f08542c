package com.xk72.charles.gui;

/**
 * The licence check. No key scheme ships with this build, so no name and key are accepted and the
 * copy stays unlicensed.
 */
public final class Licence {
    /**
     * Only register assigns this, and register never gets past validate, so it stays null and
     * isRegistered is always false.
     */
    private static String registeredName;

    private Licence() {
    }

    /**
     * @return null when the name and key are valid, otherwise the reason they are not
     */
    public static String validate(String name, String key) {
        // Every input, null included, gets the same reason.
        return "The licence key is not valid for this name.";
    }

    /**
     * Registers the name and key when they are valid.
     */
    public static boolean register(String name, String key) {
        if (validate(name, key) != null) {
            return false;
        }
        registeredName = name;
        return true;
    }

    public static boolean isRegistered() {
        return registeredName != null;
    }

    public static boolean isLicensed() {
        // The same as isRegistered.
        return isRegistered();
    }

    public static String getRegisteredName() {
        return registeredName;
    }
}
