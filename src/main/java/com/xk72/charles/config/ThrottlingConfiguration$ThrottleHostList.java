/*
 * Wraps the raw list of throttled hosts in its own object; the list is returned as is and may be
 * set to null.
 */
package com.xk72.charles.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The throttled hosts (ThrottlingConfiguration$ThrottleHost rows).
 */
public class ThrottlingConfiguration$ThrottleHostList {
    private List list = new ArrayList();

    public List getList() {
        return list;
    }

    public void setList(List list) {
        this.list = list;
    }
}
