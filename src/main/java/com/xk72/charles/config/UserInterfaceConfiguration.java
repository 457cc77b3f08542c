/*
 * Holds display settings as fields plus a free-form map of keyed properties. Some setters fire a
 * change event named after the property, carrying the old and new values. Others, such as those
 * for look and feel, fonts, tray, prompts and units, only store, so listeners hear only about the
 * first kind. The map side offers typed reads that convert stored text and fall back to a default,
 * and writes that fire an event named by the map key. init restores an empty map when loading left
 * it null.
 */
package com.xk72.charles.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Look and feel, fonts, viewer options and prompts, plus free-form properties kept by the windows
 * (divider locations, selected tabs) under their own keys.
 */
public class UserInterfaceConfiguration extends AbstractConfiguration {
    private String lookAndFeel;
    /**
     * Starts as the literal "Default" rather than null, while the font size below is a boxed
     * Integer that starts null.
     */
    private String displayFont = "Default";
    private Integer displayFontSize;
    private boolean lineWrap;
    private boolean showLineNumbers;
    private boolean alwaysOnTop;
    private boolean minimiseToTray;
    private boolean enableHotkeys;
    private boolean showMemoryUsage;
    /**
     * These two prompts and autoScroll start true; every other flag starts false, and the int
     * settings start at 0.
     */
    private boolean promptToClearSession = true;
    private boolean promptToSaveSessions = true;
    private boolean combineHeadersAndBody;
    private boolean combineRequestAndResponse;
    private int sessionNavStructureLayout;
    private int sessionNavSequenceLayout;
    private int unitsSpeed;
    private int unitsTime;
    private boolean autoScroll = true;
    /**
     * A raw map whose values may be strings from setProperty, Integers from setIntProperty, or
     * whatever a loaded map holds; for this reason the typed getters check the type first.
     */
    private Map properties = new HashMap();

    public void init() {
        super.init();
        if (properties == null) {
            properties = new HashMap();
        }
    }

    public String getLookAndFeel() {
        return lookAndFeel;
    }

    public void setLookAndFeel(String lookAndFeel) {
        this.lookAndFeel = lookAndFeel;
    }

    public String getDisplayFont() {
        return displayFont;
    }

    public void setDisplayFont(String displayFont) {
        this.displayFont = displayFont;
    }

    public Integer getDisplayFontSize() {
        return displayFontSize;
    }

    public void setDisplayFontSize(Integer displayFontSize) {
        this.displayFontSize = displayFontSize;
    }

    public boolean isLineWrap() {
        return lineWrap;
    }

    public void setLineWrap(boolean lineWrap) {
        // The old value is read before the field is overwritten so the event can carry both; every
        // notifying setter follows the same order.
        boolean old = this.lineWrap;
        this.lineWrap = lineWrap;
        firePropertyChange("lineWrap", old, lineWrap);
    }

    public boolean isShowLineNumbers() {
        return showLineNumbers;
    }

    public void setShowLineNumbers(boolean showLineNumbers) {
        boolean old = this.showLineNumbers;
        this.showLineNumbers = showLineNumbers;
        firePropertyChange("showLineNumbers", old, showLineNumbers);
    }

    public boolean isAlwaysOnTop() {
        return alwaysOnTop;
    }

    public void setAlwaysOnTop(boolean alwaysOnTop) {
        boolean old = this.alwaysOnTop;
        this.alwaysOnTop = alwaysOnTop;
        firePropertyChange("alwaysOnTop", old, alwaysOnTop);
    }

    public boolean isMinimiseToTray() {
        return minimiseToTray;
    }

    public void setMinimiseToTray(boolean minimiseToTray) {
        this.minimiseToTray = minimiseToTray;
    }

    public boolean isEnableHotkeys() {
        return enableHotkeys;
    }

    public void setEnableHotkeys(boolean enableHotkeys) {
        boolean old = this.enableHotkeys;
        this.enableHotkeys = enableHotkeys;
        firePropertyChange("enableHotkeys", old, enableHotkeys);
    }

    public boolean isShowMemoryUsage() {
        return showMemoryUsage;
    }

    public void setShowMemoryUsage(boolean showMemoryUsage) {
        boolean old = this.showMemoryUsage;
        this.showMemoryUsage = showMemoryUsage;
        firePropertyChange("showMemoryUsage", old, showMemoryUsage);
    }

    public boolean isPromptToClearSession() {
        return promptToClearSession;
    }

    public void setPromptToClearSession(boolean promptToClearSession) {
        this.promptToClearSession = promptToClearSession;
    }

    public boolean isPromptToSaveSessions() {
        return promptToSaveSessions;
    }

    public void setPromptToSaveSessions(boolean promptToSaveSessions) {
        this.promptToSaveSessions = promptToSaveSessions;
    }

    public boolean isCombineHeadersAndBody() {
        return combineHeadersAndBody;
    }

    public void setCombineHeadersAndBody(boolean combineHeadersAndBody) {
        boolean old = this.combineHeadersAndBody;
        this.combineHeadersAndBody = combineHeadersAndBody;
        firePropertyChange("combineHeadersAndBody", old, combineHeadersAndBody);
    }

    public boolean isCombineRequestAndResponse() {
        return combineRequestAndResponse;
    }

    public void setCombineRequestAndResponse(boolean combineRequestAndResponse) {
        boolean old = this.combineRequestAndResponse;
        this.combineRequestAndResponse = combineRequestAndResponse;
        firePropertyChange("combineRequestAndResponse", old, combineRequestAndResponse);
    }

    public int getSessionNavStructureLayout() {
        return sessionNavStructureLayout;
    }

    public void setSessionNavStructureLayout(int sessionNavStructureLayout) {
        int old = this.sessionNavStructureLayout;
        this.sessionNavStructureLayout = sessionNavStructureLayout;
        firePropertyChange("sessionNavStructureLayout", old, sessionNavStructureLayout);
    }

    public int getSessionNavSequenceLayout() {
        return sessionNavSequenceLayout;
    }

    public void setSessionNavSequenceLayout(int sessionNavSequenceLayout) {
        int old = this.sessionNavSequenceLayout;
        this.sessionNavSequenceLayout = sessionNavSequenceLayout;
        firePropertyChange("sessionNavSequenceLayout", old, sessionNavSequenceLayout);
    }

    public int getUnitsSpeed() {
        return unitsSpeed;
    }

    public void setUnitsSpeed(int unitsSpeed) {
        this.unitsSpeed = unitsSpeed;
    }

    public int getUnitsTime() {
        return unitsTime;
    }

    public void setUnitsTime(int unitsTime) {
        this.unitsTime = unitsTime;
    }

    public boolean isAutoScroll() {
        return autoScroll;
    }

    public void setAutoScroll(boolean autoScroll) {
        boolean old = this.autoScroll;
        this.autoScroll = autoScroll;
        firePropertyChange("autoScroll", Boolean.valueOf(old), Boolean.valueOf(autoScroll));
    }

    public Map getProperties() {
        return properties;
    }

    public void setProperties(Map properties) {
        this.properties = properties;
    }

    public Object getProperty(String key) {
        // Returns null both for a missing key and for a key mapped to null; it throws
        // NullPointerException if setProperties left the map null and init has not run since.
        return properties.get(key);
    }

    public void setProperty(String key, String value) {
        // put returns the previous value, or null when the key is new, so one call both stores the
        // value and supplies the event's old value; the event is named by the key itself.
        Object old = properties.put(key, value);
        firePropertyChange(key, old, value);
    }

    public int getIntProperty(String key, int defaultValue) {
        Object value = properties.get(key);
        // Numbers of any type are narrowed with intValue, so a stored Double 2.7 reads as 2.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                // Any other value is parsed from its text: a stored "42" reads as 42, while "abc"
                // or "4.5" fails parsing and falls through to the default.
                return Integer.parseInt(value.toString());
            } catch (NumberFormatException e) {
            }
        }
        return defaultValue;
    }

    public void setIntProperty(String key, int value) {
        // Stores a boxed Integer, so getIntProperty later takes its Number branch without parsing.
        Integer newValue = Integer.valueOf(value);
        Object old = properties.put(key, newValue);
        firePropertyChange(key, old, newValue);
    }

    public boolean getBooleanProperty(String key, boolean defaultValue) {
        Object value = properties.get(key);
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value != null) {
            // Any other value goes through Boolean.valueOf on its text, which is true only for
            // "true" in any letter case; so "yes" or "1" reads as false, and the default is used
            // only when the key is missing or null.
            return Boolean.valueOf(value.toString()).booleanValue();
        }
        return defaultValue;
    }
}
