/*
 * Keeps four startup settings as plain fields; no setter fires a change event.
 */
package com.xk72.charles.config;

/**
 * What happens when the program starts, and the directory file choosers open in.
 */
public class StartupConfiguration extends AbstractConfiguration {
    /**
     * Starts true, while throttling and checkUpdates start false.
     */
    private boolean newSession = true;
    private boolean throttling;
    private boolean checkUpdates;
    /**
     * Stays null until a directory has been set, so readers must handle null.
     */
    private String currentDirectory;

    public boolean isNewSession() {
        return newSession;
    }

    public void setNewSession(boolean newSession) {
        this.newSession = newSession;
    }

    public boolean isThrottling() {
        return throttling;
    }

    public void setThrottling(boolean throttling) {
        this.throttling = throttling;
    }

    public boolean isCheckUpdates() {
        return checkUpdates;
    }

    public void setCheckUpdates(boolean checkUpdates) {
        this.checkUpdates = checkUpdates;
    }

    public String getCurrentDirectory() {
        return currentDirectory;
    }

    public void setCurrentDirectory(String currentDirectory) {
        this.currentDirectory = currentDirectory;
    }
}
