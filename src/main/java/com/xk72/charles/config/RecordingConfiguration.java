/*
 * Holds two host pattern lists, one for hosts to record and one for hosts to ignore, plus two
 * integer limits. After init, both getters return an initialised, non-null object, because init
 * first rebuilds either list when it is null and then initialises both.
 */
package com.xk72.charles.config;

/**
 * Which hosts are recorded or ignored, and the limits on a recording session (0 = unlimited).
 */
public class RecordingConfiguration extends AbstractConfiguration {
    private LocationPatternConfiguration recordHosts = new LocationPatternConfiguration();
    private LocationPatternConfiguration ignoreHosts = new LocationPatternConfiguration();
    private int maxTransactions;
    private int limit;

    public void init() {
        super.init();
        // A setter or a loaded configuration can leave a list null, and the init calls below would
        // then throw a NullPointerException.
        if (recordHosts == null) {
            recordHosts = new LocationPatternConfiguration();
        }
        if (ignoreHosts == null) {
            ignoreHosts = new LocationPatternConfiguration();
        }
        recordHosts.init();
        ignoreHosts.init();
    }

    public LocationPatternConfiguration getRecordHosts() {
        return recordHosts;
    }

    public void setRecordHosts(LocationPatternConfiguration recordHosts) {
        this.recordHosts = recordHosts;
    }

    public LocationPatternConfiguration getIgnoreHosts() {
        return ignoreHosts;
    }

    public void setIgnoreHosts(LocationPatternConfiguration ignoreHosts) {
        this.ignoreHosts = ignoreHosts;
    }

    public int getMaxTransactions() {
        return maxTransactions;
    }

    public void setMaxTransactions(int maxTransactions) {
        this.maxTransactions = maxTransactions;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
