/*
 * Rewrites proxied requests so they go to a different remote location, following the enabled map
 * mappings. update rebuilds the active mapping list. At the address and URL stages the first
 * matching mapping rewrites the protocol, host and port, and at the URL stage also the path and
 * query. The original host and path are stored as event attributes, and the mapping itself is
 * stored under this filter as the attribute key. The later header callbacks use that attribute to
 * set the Host header to the destination and to translate Set-Cookie paths and domains back to the
 * original location.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.lib.cookie.SetCookie;
import com.xk72.net.CertificateMatcher;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
* Filter for map
*/
public final class MapFilter extends ProxyAdapter implements CharlesToolFilter {
    private String originalHost, originalPath;
    /**
     * Replaced as a whole on each update and read by applyMapping through
     * CertificateMatcher.findMatch.
     */
    private List activeMappings;

    public void update(Configuration config) {
        MapTool$MapConfiguration mc = (MapTool$MapConfiguration) config;

        // Builds a local list and assigns it in one step, so the field moves straight from the old
        // complete list to the new one.
        List activeMappings_ = new ArrayList();
        for (Iterator it = mc.getMappings().iterator(); it.hasNext();) {
            MapTool$MapConfiguration$MapMapping mapping = (MapTool$MapConfiguration$MapMapping) it.next();
            // Keeps a mapping only if it is enabled and has both a source and a destination
            // location.
            if (!(!mapping.isEnabled() || mapping.getSourceLocation() == null || mapping.getDestLocation() == null)) {
                activeMappings_.add(mapping);
            }
        }
        activeMappings = activeMappings_;
    }

    public void receivedRequestAddress(ProxyEvent event) {
        applyMapping(event, true);
    }

    public void receivedRequestURL(ProxyEvent event) {
        // A non-null attribute means the address stage already matched, so that mapping is reused
        // instead of being matched again.
        MapTool$MapConfiguration$MapMapping existingMapping = (MapTool$MapConfiguration$MapMapping) event.getAttribute(this);
        if (existingMapping != null) {
            // Records the path as seen at the URL stage, before applyRemoteMapping changes it,
            // because cookie path rewriting later matches against it.
            event.setAttribute("MapFilter.ORIG_PATH", event.getPath());
            applyRemoteMapping(event, existingMapping, false);
        } else {
            applyMapping(event, false);
        }
    }

    private boolean applyMapping(ProxyEvent event, boolean isRequestAddress) {
        MapTool$MapConfiguration$MapMapping mapping = (MapTool$MapConfiguration$MapMapping) CertificateMatcher.findMatch(event.toLocation(), activeMappings);

        if (mapping != null) {
            // The port is appended only when it is set and differs from the default. For example,
            // port 8080 with default 80 gives "host:8080", while port 80 gives just "host".
            String originalHostString = event.getHost() + ((event.getPort() != event.getDefaultPort() && event.getPort() != -1) ? (":" + event.getPort()) : "");
            event.setAttribute("MapFilter.ORIG_HOST", originalHostString);
            event.setAttribute("MapFilter.ORIG_PATH", event.getPath());

            applyRemoteMapping(event, mapping, isRequestAddress);
            // Marks the event as mapped, so the URL, request header and response header callbacks
            // can find the mapping.
            event.setAttribute(MapFilter.this, mapping);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Applies a mapping's destination to the event: protocol and default port first, then host and
     * port, and at the URL stage only, the path and query.
     */
    private static void applyRemoteMapping(ProxyEvent event, MapTool$MapConfiguration$MapMapping mapping, boolean isRequestAddress) {
        com.xk72.net.Location destLocation = mapping.getDestLocation();

        String protocol = destLocation.getProtocol();
        String host = destLocation.getHostAndPort();

        // The note is added before anything changes, so it records the URL as it was before the
        // mapping.
        event.addToListAttribute("com.xk72.charles.NOTES", "Mapped from remote URL: " + event.toString());

        if (protocol != null) {
            event.setProtocol(protocol);

            // Only http and https set a default port (80 and 443); any other protocol leaves the
            // default unchanged.
            if (protocol.equalsIgnoreCase("http")) {
                event.setDefaultPort(80);
            } else if (protocol.equalsIgnoreCase("https")) {
                event.setDefaultPort(443);
            }
        }

        if (host != null) {
            // A destination such as "h:8443" is split into host and port; if the port is not a
            // number, the event keeps its old port and a message is printed.
            int io = host.indexOf(':');
            if (io != -1) {
                event.setHost(host.substring(0, io));
                try {
                    event.setPort(Integer.parseInt(host.substring(io + 1)));
                } catch (NumberFormatException nfx) {
                    System.err.println("Invalid new port in: " + host);
                }
            } else {
                event.setHost(host);
                // Without an explicit port, the port is reset to -1 only when the protocol also
                // changed; otherwise the existing port is kept.
                if (protocol != null) {
                    // reset port to default
                    event.setPort(-1);
                }
            }
            // Clears any remote address already on the event, since it belonged to the old host.
            event.setRemoteAddress(null);
        }

        // Path and query are only rewritten at the URL stage, not when the mapping is applied at
        // the address stage.
        if (!isRequestAddress) {
            String destPath = destLocation.getPath();
            if (destPath != null) {
                com.xk72.net.Location sourceLocation = mapping.getSourceLocation();
                // The part of the request path beyond what the source location matched is appended
                // to the destination path.
                String addPath = CertificateMatcher.getRemainingPath(sourceLocation, CertificateMatcher.isPathPrefixMatch(sourceLocation), event.getPath());
                event.setPath(destPath + (addPath != null ? addPath : ""));
            }

            String destQuery = destLocation.getQuery();
            if (destQuery != null) {
                // A non-blank destination query replaces the request query, and a blank one
                // removes it. A null destination query leaves the request query as it is.
                if (destQuery.trim().length() > 0) {
                    event.setQuery(destQuery);
                } else {
                    event.setQuery(null);
                }
            }
        }
    }

    public void receivedRequestHeader(ProxyEvent event) {
        MapTool$MapConfiguration$MapMapping mapping = (MapTool$MapConfiguration$MapMapping) event.getAttribute(this);
        if (mapping != null) {
            Fields requestHeader = event.getRequestHeader();
            if (requestHeader != null) {
                String host = mapping.getDestLocation().getHostAndPort();
                if (host != null) {
                    // Replaces the Host header with the destination host and port, so it agrees
                    // with the rewritten target.
                    requestHeader.removeField("Host");
                    requestHeader.addField("Host", host);
                }
            }
        }
    }

    public void receivedResponseHeader(ProxyEvent event) {
        MapTool$MapConfiguration$MapMapping mapping = (MapTool$MapConfiguration$MapMapping) event.getAttribute(this);
        if (mapping != null) {
            Fields responseHeader = event.getResponseHeader();
            if (responseHeader != null) {
                // All Set-Cookie values are removed first, then one rewritten header is added back
                // for each original value.
                String[] setCookieFields = responseHeader.getFieldValues("Set-Cookie");
                if (setCookieFields != null) {
                    responseHeader.removeField("Set-Cookie");

                    for (int i = 0; i < setCookieFields.length; i++) {
                        List cookies = SetCookie.parseCookieHeader(setCookieFields[i]);
                        for (Iterator it = cookies.iterator(); it.hasNext();) {
                            SetCookie setCookie = (SetCookie) it.next();

                            if (setCookie.getPath() != null) {
                                String path = setCookie.getPath();

                                String destinationPath = mapping.getDestLocation().getPath();
                                if (destinationPath == null)
                                    destinationPath = "/";
                                // Example: destination path "/x/y" gives matchPath "/x". Cookie
                                // path "/x/z" starts with it, and if the source matched "/a/b",
                                // newBase is "/a", giving the new path "/a/z".
                                String matchPath = parentPath(destinationPath);

                                if (path.startsWith(matchPath)) {
                                    String newBase = parentPath(CertificateMatcher.getMatchedPath(mapping.getSourceLocation(), (String) event.getAttribute("MapFilter.ORIG_PATH")));
                                    setCookie.setPath(newBase + path.substring(matchPath.length()));
                                }
                            }

                            if (setCookie.getDomain() != null) {
                                // Any cookie domain is replaced by the original host string, which
                                // can include a port.
                                setCookie.setDomain((String) event.getAttribute("MapFilter.ORIG_HOST"));
                            }
                        }

                        responseHeader.addField("Set-Cookie", SetCookie.toHeaderString(cookies));
                    }
                }
            }
        }
    }

    /**
     * Applies the same path and domain rewrite as the loop in receivedResponseHeader, but to a
     * single cookie.
     */
    private void rewriteCookie(SetCookie setCookie, MapTool$MapConfiguration$MapMapping mapping, ProxyEvent event) {
        if (setCookie.getPath() != null) {
            String path = setCookie.getPath();

            String destinationPath = mapping.getDestLocation().getPath();
            if (destinationPath == null)
                destinationPath = "/";
            String matchPath = parentPath(destinationPath);

            if (path.startsWith(matchPath)) {
                String newBase = parentPath(CertificateMatcher.getMatchedPath(mapping.getSourceLocation(), (String) event.getAttribute("MapFilter.ORIG_PATH")));
                setCookie.setPath(newBase + path.substring(matchPath.length()));
            }
        }

        if (setCookie.getDomain() != null) {
            setCookie.setDomain((String) event.getAttribute("MapFilter.ORIG_HOST"));
        }
    }

    /**
     * Returns the path up to its last slash, for example "/a/b" gives "/a", "/a" gives "/", and
     * "a" gives "".
     */
    private static String parentPath(String path) {
        int ls = path.lastIndexOf('/');
        if (ls > 0) {
            return path.substring(0, ls);
        } else if (ls == 0) {
            return "/";
        } else {
            return "";
        }
    }

    public int getOrder() {
        return 10;
    }
}
