/*
 * Groups rewrite rules under a name, an active flag and a list of location patterns. matchHost
 * decides whether a proxied event's location falls under the set, with an empty pattern list
 * matching everything. init prepares the patterns and every rule, and deepClone produces a copy
 * with its own hosts configuration and its own list of cloned rules.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.net.CertificateMatcher;
import com.xk72.proxy.ProxyEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RewriteSet implements Serializable, Cloneable {

    private boolean active;
    private String name;
    private LocationPatternConfiguration hosts = new LocationPatternConfiguration();
    private List rules = new ArrayList();

    public boolean matchHost(ProxyEvent proxyEvent) {
        // No patterns means no restriction, so every event matches without calling the matcher.
        if (hosts.getLocationPatterns().isEmpty()) {
            return true;
        }
        return CertificateMatcher.matches(proxyEvent.toLocation(), hosts.getLocationPatterns());
    }

    public void init() {
        hosts.init();
        // Each element is cast to RewriteRule and initialised; nulls are not skipped here, so the
        // list must hold no null entries.
        for (Iterator it = rules.iterator(); it.hasNext();) {
            RewriteRule rule = (RewriteRule) it.next();
            rule.init();
        }
    }

    public RewriteSet deepClone() {
        try {
            // Object.clone copies the fields shallowly, so the clone still shares hosts and the
            // rules list until the next lines replace both.
            RewriteSet clone = (RewriteSet) this.clone();
            clone.setHosts(clone.getHosts().deepClone());
            List newRules = new ArrayList(clone.getRules().size());
            for (Iterator it = clone.getRules().iterator(); it.hasNext();) {
                RewriteRule rule = (RewriteRule) it.next();
                newRules.add(rule.clone());
            }
            clone.setRules(newRules);
            return clone;
        }
        catch (CloneNotSupportedException e) {
            // Wraps the checked exception, from this class or from a rule's clone, as an unchecked
            // one carrying only its message.
            throw new RuntimeException(e.getMessage());
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public LocationPatternConfiguration getHosts() {
        return hosts;
    }

    public void setHosts(LocationPatternConfiguration hosts) {
        this.hosts = hosts;
    }

    public List getRules() {
        return rules;
    }

    public void setRules(List rules) {
        this.rules = rules;
    }
}
