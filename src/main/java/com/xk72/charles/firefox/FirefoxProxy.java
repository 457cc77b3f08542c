/*
 * Rewrites a browser profile's prefs.js so the browser goes through a local proxy, and later puts
 * the file back. All state is static. enableProxy records the file's lines and whether the file
 * existed on the first enable only, writes the non-proxy lines followed by fresh proxy lines, and
 * raises the enabled flag. restoreProxy writes back from the recorded lines and clears the state.
 * Both are synchronized on the class, and enabling another profile restores the previous one
 * first, so only one profile is changed at a time.
 */
package com.xk72.charles.firefox;

import com.xk72.charles.CharlesContext;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Sets the proxy into a Mozilla Firefox profile (the proxy lines of its prefs.js) and puts the
 * profile's own lines back, notifying listeners of "enabled". The profile is the one set in the
 * Proxy Settings, else the default profile of the user's Firefox.
 */
public final class FirefoxProxy {
    private static final String PREFS = "prefs.js";
    private static final String PROXY_PREF = "user_pref(\"network.proxy.";

    /**
     * Events use the class as their source, since no instance is ever made.
     */
    private static PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(FirefoxProxy.class);
    private static boolean enabled;
    private static File enabledProfile;
    /**
     * Whether prefs.js existed at the first enable; when it did not, restoreProxy deletes the file
     * that enableProxy's write created.
     */
    private static boolean hadPrefs;
    /**
     * The profile's prefs.js as it was, put back by restoreProxy.
     */
    private static List savedLines;

    private FirefoxProxy() {
    }

    public static synchronized void addListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public static synchronized boolean isEnabled() {
        return enabled;
    }

    public static boolean isValidProfile(File profile) {
        return profile != null && new File(profile, PREFS).isFile();
    }

    /**
     * The profile set in the Proxy Settings, else the default profile named in profiles.ini; null
     * when there is none.
     */
    public static File getProfile() {
        String path = CharlesContext.getInstance().getConfiguration().getProxyConfiguration().getFirefoxProfilePath();
        if (path != null) {
            // A configured path is returned as given, without being checked by isValidProfile.
            return new File(path);
        }
        return findDefaultProfile();
    }

    private static File findDefaultProfile() {
        String home = System.getProperty("user.home");
        String os = System.getProperty("os.name", "");
        File dir;
        if (os.startsWith("Windows")) {
            String appData = System.getenv("APPDATA");
            // On Windows the profiles live under APPDATA, falling back to the home directory when
            // that variable is unset; other systems use fixed paths under the home directory.
            dir = new File(appData != null ? appData : home, "Mozilla/Firefox");
        } else if (os.startsWith("Mac")) {
            dir = new File(home, "Library/Application Support/Firefox");
        } else {
            dir = new File(home, ".mozilla/firefox");
        }

        File ini = new File(dir, "profiles.ini");
        if (!ini.isFile()) {
            return null;
        }
        try {
            List lines = readLines(ini);
            // a last section header flushes the last profile
            lines.add("[End]");
            String path = null;
            boolean relative = true;
            boolean isDefault = false;
            File first = null;
            for (Iterator i = lines.iterator(); i.hasNext();) {
                String line = ((String) i.next()).trim();
                // A profile is taken when the next header arrives, and the fields then reset for
                // the new section. For example, with [Profile0] Path=a IsRelative=1 followed by
                // [Profile1] Path=/p/b IsRelative=0 Default=1, the [Profile1] header records dir/a
                // as the first profile, and the added [End] header returns /p/b. A section with no
                // Path= line, such as [General], is skipped.
                if (line.startsWith("[")) {
                    if (path != null) {
                        File profile = relative ? new File(dir, path) : new File(path);
                        if (isDefault) {
                            return profile;
                        }
                        if (first == null) {
                            first = profile;
                        }
                    }
                    path = null;
                    relative = true;
                    isDefault = false;
                } else if (line.startsWith("Path=")) {
                    // 5 and 11 are the lengths of the "Path=" and "IsRelative=" prefixes, so only
                    // the value is kept; IsRelative counts as true only for exactly "1".
                    path = line.substring(5);
                } else if (line.startsWith("IsRelative=")) {
                    relative = line.substring(11).equals("1");
                } else if (line.equals("Default=1")) {
                    isDefault = true;
                }
            }
            // With no Default=1 section, the first profile found is used; null when the file lists
            // none.
            return first;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Points the profile at the proxy: HTTP and HTTPS on httpPort and SOCKS on socksPort, each
     * only when not -1, except the hosts in bypassList.
     */
    public static synchronized void enableProxy(File profile, int httpPort, int socksPort, List bypassList) throws IOException {
        // Switching profiles restores the old one first; this clears enabled, so the block below
        // records the new profile's lines.
        if (enabled && !profile.equals(enabledProfile)) {
            restoreProxy();
        }

        File prefs = new File(profile, PREFS);
        List lines = prefs.isFile() ? readLines(prefs) : new ArrayList();
        // Every proxy line already present, whether the user's own or from an earlier enable of
        // this profile, is dropped and rewritten below.
        List others = withoutProxyLines(lines);

        if (!enabled) {
            // keep the profile's own prefs only the first time, not ours from an earlier enable
            savedLines = lines;
            hadPrefs = prefs.isFile();
            enabledProfile = profile;
        }

        // Type 1 is written on every enable, and HTTP and SSL share httpPort; a port of -1 leaves
        // that group out.
        others.add(pref("type", "1"));
        if (httpPort != -1) {
            others.add(pref("http", "\"127.0.0.1\""));
            others.add(pref("http_port", "" + httpPort));
            others.add(pref("ssl", "\"127.0.0.1\""));
            others.add(pref("ssl_port", "" + httpPort));
        }
        if (socksPort != -1) {
            others.add(pref("socks", "\"127.0.0.1\""));
            others.add(pref("socks_port", "" + socksPort));
            others.add(pref("socks_version", "5"));
        }
        StringBuffer bypass = new StringBuffer();
        if (bypassList != null) {
            for (Iterator i = bypassList.iterator(); i.hasNext();) {
                if (bypass.length() > 0) {
                    bypass.append(", ");
                }
                bypass.append(i.next());
            }
        }
        others.add(pref("no_proxies_on", "\"" + bypass + "\""));
        writeLines(prefs, others);

        // Reached only when the write succeeded; if the write throws, enabled is unchanged, though
        // on a first enable the recorded lines are already kept until the next enable replaces
        // them.
        setEnabled(true);
    }

    /**
     * Puts the profile's own proxy lines back; does nothing unless the proxy was enabled here.
     */
    public static synchronized void restoreProxy() {
        if (!enabled) {
            return;
        }
        File prefs = new File(enabledProfile, PREFS);
        try {
            if (!hadPrefs) {
                prefs.delete();
            } else {
                // Firefox may have rewritten the file meanwhile: then only its proxy lines are
                // put back, and the rest it wrote is kept
                List lines = withoutProxyLines(readLines(prefs));
                // For example, recorded [A, proxyX] and current [A, B, ours]: the non-proxy lines
                // [A, B] differ from [A], so [A, B, proxyX] is written.
                if (!lines.equals(withoutProxyLines(savedLines))) {
                    for (Iterator i = savedLines.iterator(); i.hasNext();) {
                        String line = (String) i.next();
                        if (line.startsWith(PROXY_PREF)) {
                            lines.add(line);
                        }
                    }
                    writeLines(prefs, lines);
                } else {
                    writeLines(prefs, savedLines);
                }
            }
        } catch (IOException e) {
            // A failed restore is reported rather than thrown, and the state below is cleared
            // anyway, so the profile no longer counts as enabled.
            CharlesContext.getInstance().error("Failed to restore the Mozilla Firefox proxy settings: " + e.getMessage());
        }
        savedLines = null;
        enabledProfile = null;
        setEnabled(false);
    }

    private static void setEnabled(boolean value) {
        boolean old = enabled;
        enabled = value;
        // PropertyChangeSupport sends no event when the old and new values are equal, so listeners
        // hear only real changes.
        propertyChangeSupport.firePropertyChange("enabled", old, value);
    }

    private static List withoutProxyLines(List lines) {
        List others = new ArrayList();
        for (Iterator i = lines.iterator(); i.hasNext();) {
            String line = (String) i.next();
            if (!line.startsWith(PROXY_PREF)) {
                others.add(line);
            }
        }
        return others;
    }

    private static String pref(String name, String value) {
        // For example, pref("http_port", "8888") gives user_pref("network.proxy.http_port", 8888);
        // so string values must arrive already quoted.
        return PROXY_PREF + name + "\", " + value + ");";
    }

    private static List readLines(File file) throws IOException {
        List lines = new ArrayList();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            String line;
            // readLine drops the line endings, and writeLines then ends every line with \n, so
            // CRLF files are written back with LF and a last line without a newline gains one.
            while ((line = in.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            in.close();
        }
        return lines;
    }

    private static void writeLines(File file, List lines) throws IOException {
        Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            for (Iterator i = lines.iterator(); i.hasNext();) {
                out.write((String) i.next());
                out.write('\n');
            }
        } finally {
            out.close();
        }
    }
}
