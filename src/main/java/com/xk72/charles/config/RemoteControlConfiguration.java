/*
 * Stores three remote control settings; only the enabled flag notifies listeners when it changes,
 * while the anonymous flag and the user list are stored silently.
 */
package com.xk72.charles.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The web interface settings: whether it is on, whether anonymous use is allowed, and its users.
 */
public class RemoteControlConfiguration extends AbstractConfiguration {
    private boolean enabled;
    private boolean allowAnonymous;
    /**
     * A raw List, so its element type is not checked; getUsers returns this same list, so edits
     * made through it change the configuration directly.
     */
    private List users = new ArrayList();

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        boolean old = this.enabled;
        this.enabled = enabled;
        firePropertyChange("enabled", old, enabled);
    }

    public boolean isAllowAnonymous() {
        return allowAnonymous;
    }

    public void setAllowAnonymous(boolean allowAnonymous) {
        this.allowAnonymous = allowAnonymous;
    }

    public List getUsers() {
        return users;
    }

    public void setUsers(List users) {
        this.users = users;
    }
}
