/*
 * Holds the rewrite tool's settings: a debugging flag and a raw list of RewriteSet objects, on top
 * of the enabled state kept by the base class. init prepares what has been loaded, so it must run
 * after the list is filled for each set to be prepared.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.tools.AbstractEnabledToolConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RewriteConfiguration extends AbstractEnabledToolConfiguration {
    private boolean debugging;
    /**
     * Raw list expected to hold only RewriteSet elements; init casts each one and would throw on
     * anything else.
     */
    private List sets;

    public RewriteConfiguration() {
        super();
        sets = new ArrayList();
    }

    public void init() {
        super.init();
        if (sets != null) {
            Iterator it = sets.iterator();
            RewriteSet set;
            // initialise each set and drop any null entries
            while (it.hasNext()) {
                if ((set = (RewriteSet) it.next()) != null) {
                    set.init();
                }
                else {
                    // Removal goes through the iterator, since removing from the list itself
                    // mid-loop would make the next call to next throw
                    // ConcurrentModificationException.
                    it.remove();
                }
            }
        }
        else {
            // A null list, as after setSets(null), becomes an empty one so getSets does not hand
            // back null after init.
            sets = new ArrayList();
        }
    }

    public List getSets() {
        return sets;
    }

    public void setSets(List sets) {
        this.sets = sets;
    }

    public boolean isDebugging() {
        return debugging;
    }

    public void setDebugging(boolean debugging) {
        this.debugging = debugging;
    }
}
