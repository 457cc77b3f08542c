package com.xk72.charles.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LicenceTest {
    /**
     * No key scheme ships, so every name and key is refused and the copy stays unlicensed.
     */
    @Test
    public void refusesAnyKey() {
        assertNotNull(Licence.validate("Someone", "0123-4567-89AB-CDEF"));
        assertNotNull(Licence.validate("", ""));
        assertFalse(Licence.register("Someone", "0123-4567-89AB-CDEF"));
        assertFalse(Licence.isRegistered());
        assertFalse(Licence.isLicensed());
        assertNull(Licence.getRegisteredName());
    }
}
