package com.xk72.amf;

import java.util.ArrayList;
import java.util.List;

/**
 * Decode state: the reference tables of AMF0 (objects) and AMF3 (strings, objects, traits). A new
 * set of tables is used for each header and body.
 */
public class AMFContext {
    /**
     * Values are added when they start, so a value's index in a list is the reference number the
     * wire uses for it.
     */
    final List objects = new ArrayList();
    final List strings3 = new ArrayList();
    final List objects3 = new ArrayList();
    final List traits3 = new ArrayList();

    public AMFContext() {
    }

    /**
     * Clears every table. resetAMF3 clears only the AMF3 ones, which is what each AMF0 switch to
     * AMF3 needs.
     */
    public void reset() {
        objects.clear();
        resetAMF3();
    }

    void resetAMF3() {
        strings3.clear();
        objects3.clear();
        traits3.clear();
    }
}
