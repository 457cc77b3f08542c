/*
 * Keeps an ordered list of location rules, each a LocationMatch that carries its own enabled flag.
 * init() strips null rows, which lets isAnyEnabled and deepClone use every row without a check.
 * deepClone gives an editor a separate copy, built from each row's copy().
 */
package com.xk72.charles.config;

import com.xk72.net.LocationMatch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list of location patterns (LocationMatch rows), each of which may be enabled or not.
 */
public class LocationPatternConfiguration extends AbstractConfiguration {
    private List locationPatterns;

    public LocationPatternConfiguration() {
        this.locationPatterns = new ArrayList();
    }

    public LocationPatternConfiguration(List locationPatterns) {
        // Copies the given list, so later changes to the caller's list do not reach this
        // configuration; the rows themselves are shared.
        this.locationPatterns = new ArrayList(locationPatterns);
    }

    public void init() {
        super.init();
        if (locationPatterns == null) {
            locationPatterns = new ArrayList();
        }
        // Drops nulls in place through the iterator, so [a, null, b] becomes [a, b]. Removing
        // through the list itself during this loop would throw ConcurrentModificationException.
        for (Iterator i = locationPatterns.iterator(); i.hasNext();) {
            if (i.next() == null) {
                i.remove();
            }
        }
    }

    public List getLocationPatterns() {
        return locationPatterns;
    }

    public void setLocationPatterns(List locationPatterns) {
        this.locationPatterns = locationPatterns;
    }

    public void add(LocationMatch locationMatch) {
        locationPatterns.add(locationMatch);
    }

    public void remove(LocationMatch locationMatch) {
        locationPatterns.remove(locationMatch);
    }

    /**
     * Returns true at the first enabled row; an empty list gives false.
     */
    public boolean isAnyEnabled() {
        for (Iterator i = locationPatterns.iterator(); i.hasNext();) {
            if (((LocationMatch) i.next()).isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A copy whose rows are copies too, so edits to it leave this one alone.
     */
    public LocationPatternConfiguration deepClone() {
        List copies = new ArrayList(locationPatterns.size());
        for (Iterator i = locationPatterns.iterator(); i.hasNext();) {
            copies.add(((LocationMatch) i.next()).copy());
        }
        return new LocationPatternConfiguration(copies);
    }
}
