/*
 * Keeps the list of client certificates, each tied to a location pattern, enabled by default, and
 * pointing at a certificate file path. Each entry is a LocationMatch, so it can sit in location
 * pattern lists and be copied by them. init() re-creates the list if it is null.
 */
package com.xk72.charles.config;

import com.xk72.net.Location;
import com.xk72.net.LocationMatch;

import java.util.ArrayList;
import java.util.List;

/**
 * Client certificates (PKCS#12 files) to present to the hosts they are configured for.
 */
public class ClientSSLCertificatesConfiguration extends AbstractConfiguration {
    private List certificates = new ArrayList();

    public void init() {
        super.init();
        if (certificates == null) {
            certificates = new ArrayList();
        }
    }

    /**
     * The stored list itself is returned, so adding or removing entries through it changes the
     * configuration without firing any event.
     */
    public List getCertificates() {
        return certificates;
    }

    public void setCertificates(List certificates) {
        this.certificates = certificates;
    }

    public static class ClientSSLCertificate implements LocationMatch, Cloneable {
        private Location location;
        private String certificatePath;
        private boolean enabled = true;

        public Location getLocation() {
            return location;
        }

        public void setLocation(Location location) {
            this.location = location;
        }

        public String getCertificatePath() {
            return certificatePath;
        }

        public void setCertificatePath(String certificatePath) {
            this.certificatePath = certificatePath;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * LocationPatternConfiguration.deepClone calls this for each row to get an independent
         * entry.
         */
        public LocationMatch copy() {
            return (LocationMatch) clone();
        }

        public Object clone() {
            try {
                // super.clone copies the fields shallowly, so the location is cloned separately;
                // without that, editing the copy's location would also edit this entry's. The path
                // string is immutable and the flag is a primitive, so sharing them is harmless.
                ClientSSLCertificate clone = (ClientSSLCertificate) super.clone();
                if (location != null) {
                    clone.location = (Location) location.clone();
                }
                return clone;
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e.toString());
            }
        }
    }
}
