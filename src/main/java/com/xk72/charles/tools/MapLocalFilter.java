/*
 * Answers matching requests from local files by sending the proxy's connection to a one-shot
 * LocalFileServer on the loopback address. update collects the enabled mappings that have a source
 * and a non-empty destination. For each request URL, findLocalFile tries the matching mappings in
 * order and returns the first usable file. A problem with one mapping is recorded as a note on the
 * event and the next mapping is tried. receivedRequestURL then starts a plain or TLS server for
 * that file and points the event's remote address and port at it.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.session.TransactionFilter;
import com.xk72.net.CertificateMatcher;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MapLocalFilter extends ProxyAdapter implements CharlesToolFilter {
    /**
     * Rebuilt from the configuration on each update.
     */
    private List enabledMappings;

    public void update(Configuration config) {
        MapLocalTool$MapLocalConfiguration mlc = (MapLocalTool$MapLocalConfiguration) config;

        enabledMappings = new ArrayList();
        for (Iterator it = mlc.getMappings().iterator(); it.hasNext();) {
            MapLocalTool$MapLocalConfiguration$MapLocalMapping mapping = (MapLocalTool$MapLocalConfiguration$MapLocalMapping) it.next();
            if (!(!mapping.isEnabled() || mapping.getSourceLocation() == null || mapping.getDest() == null || mapping.getDest().length() <= 0)) {
                enabledMappings.add(mapping);
            }
        }
    }

    private File findLocalFile(ProxyEvent event) throws IOException {
        // Every matching mapping is tried in order, and the first one that yields a file wins;
        // null means no local file, so the request is left unchanged.
        for (Iterator it = CertificateMatcher.findMatches(event.toLocation(), enabledMappings).iterator(); it.hasNext();) {
            MapLocalTool$MapLocalConfiguration$MapLocalMapping mlm = (MapLocalTool$MapLocalConfiguration$MapLocalMapping) it.next();
            com.xk72.net.Location sourceLocation = mlm.getSourceLocation();
            String dest = mlm.getDest();
            boolean caseSensitive = mlm.isCaseSensitive();

            File destFile = new File(dest);
            // A destination that is a plain file is served as-is for any request matching the
            // source.
            if (destFile.exists()) {
                if (destFile.isDirectory()) {
                    // The remaining path is decoded and prefixed with "/". A null remaining path
                    // points at the directory itself, which then fails the isFile check.
                    String extraPath = CertificateMatcher.getRemainingPath(sourceLocation, true, event.getPath());
                    String relativePath = "/" + (extraPath != null ? TransactionFilter.decode(extraPath) : "");

                    File fileToServe = new File(destFile, relativePath);
                    // Rejects paths that normalize to somewhere outside the mapped directory, for
                    // example through ".." segments.
                    if (!isWithinDirectory(destFile, fileToServe)) {
                        System.err.println("Map Local: " + sourceLocation + ": requested file is outside the mapped directory so not serving: " + fileToServe);
                        event.addToListAttribute("com.xk72.charles.NOTES", "Map Local: requested file is outside the mapped directory so not serving: " + fileToServe);
                        continue;
                    }
                    if (fileToServe.exists() && fileToServe.isFile()) {
                        // On a case-insensitive file system, exists() is true even when the case
                        // differs, so case-sensitive mappings check each name separately.
                        if (caseSensitive) {
                            if (!isCaseExactPath(destFile, fileToServe)) {
                                System.err.println("Map Local: " + sourceLocation + ": requested file doesn't exist case-sensitive so not serving: " + fileToServe);
                                event.addToListAttribute("com.xk72.charles.NOTES", "Map Local: requested file doesn't exist case-sensitive so not serving: " + fileToServe);
                                continue;
                            }
                        }
                    } else {
                        System.err.println("Map Local: " + sourceLocation + ": requested file doesn't exist so not serving: " + fileToServe);
                        event.addToListAttribute("com.xk72.charles.NOTES", "Map Local: requested file doesn't exist so not serving: " + fileToServe);
                        continue;
                    }

                    return fileToServe;
                } else {
                    return destFile;
                }
            } else {
                System.err.println("Map Local: " + sourceLocation + ": destination doesn't exist: " + dest);
                event.addToListAttribute("com.xk72.charles.NOTES", "Map Local: destination doesn't exist: " + dest);
            }
        }

        return null;
    }

    public void receivedRequestURL(ProxyEvent event) throws ProxyException {
        try {
            File fileToServe = findLocalFile(event);

            if (fileToServe != null) {
                LocalFileServer server = null;
                // An https request gets a TLS server, so the client's encrypted connection can be
                // completed locally.
                if (event.getProtocol().equals("https")) {
                    server = new SslLocalFileServer(fileToServe);
                } else {
                    server = new LocalFileServer(fileToServe);
                }
                // Routes the connection to the loopback port that the new server is already
                // listening on.
                event.setRemoteAddress(InetAddress.getByName(null));
                event.setRemotePort(server.getLocalPort());

                event.addToListAttribute("com.xk72.charles.NOTES", "Mapped to local file: " + fileToServe);
            }
        } catch (IOException ex) {
            // Any I/O failure, including in findLocalFile or while starting the server, is
            // rethrown as a ProxyException.
            throw new ProxyException(ex);
        }
    }

    /**
     * Normalizing the URI paths removes "." and ".." segments, and the trailing slash stops
     * "/data" from matching "/database/x". For example, "/srv/site/../secret" becomes
     * "/srv/secret", which is outside "/srv/site/" and returns false.
     */
    private static boolean isWithinDirectory(File directory, File child) {
        String directoryPath = directory.getAbsoluteFile().toURI().normalize().getPath();
        String childPath = child.getAbsoluteFile().toURI().normalize().getPath();
        if (!directoryPath.endsWith("/"))
            directoryPath += "/";
        return childPath.startsWith(directoryPath);
    }

    /**
     * Walks from the child up toward the ancestor and compares each name with its canonical name;
     * any difference returns false. Reaching the ancestor, or a null parent, returns true.
     */
    private static boolean isCaseExactPath(File ancestor, File child) throws IOException {
        while (true) {
            if (child == null || child.equals(ancestor))
                return true;

            String childName = child.getName();
            String canonicalName = child.getCanonicalFile().getName();
            if (!childName.equals(canonicalName))
                return false;
            child = child.getParentFile();
        }
    }

    public int getOrder() {
        return 72;
    }
}
