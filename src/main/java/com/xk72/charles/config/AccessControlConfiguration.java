package com.xk72.charles.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The IP ranges (com.xk72.charles.lib.IPRange) allowed to use the proxy. The getter returns the
 * live list.
 */
public class AccessControlConfiguration extends AbstractConfiguration {
    private List ipRanges = new ArrayList();

    public void init() {
        super.init();
        // A loaded file may leave the list null; init puts back an empty one.
        if (ipRanges == null) {
            ipRanges = new ArrayList();
        }
    }

    public List getIpRanges() {
        return ipRanges;
    }

    public void setIpRanges(List ipRanges) {
        this.ipRanges = ipRanges;
    }
}
