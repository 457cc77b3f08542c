/*
 * Collects what the metadata parser finds for one archived session: the timers bean and the
 * SessionFlag name/value pairs, which parseMetadata reads back by name to fill a Transaction.
 */
package com.xk72.charles.export;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SessionSazImporter$FiddlerSession implements Serializable {
    private Map flags;
    private SessionSazImporter$FiddlerSessionTimers sessionTimers;

    public SessionSazImporter$FiddlerSession() {
        flags = new HashMap();
    }

    public SessionSazImporter$FiddlerSessionTimers getSessionTimers() {
        return sessionTimers;
    }

    public void setSessionTimers(SessionSazImporter$FiddlerSessionTimers t) {
        sessionTimers = t;
    }

    public String getFlag(String name) {
        return (String)flags.get(name);
    }

    /**
     * A repeated name replaces the earlier value, so the last SessionFlag wins; getFlag returns
     * null for names never set.
     */
    public void setFlag(String name, String value) {
        flags.put(name, value);
    }

    public String toString() {
      return (new StringBuffer()).append("sessionTimers: ").append(sessionTimers).append(" flags: ").append(flags).toString();
    }
}
