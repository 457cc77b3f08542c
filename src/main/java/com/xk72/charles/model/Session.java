/*
 * Holds a tree of captured traffic: Host nodes keyed by protocol, host name and port, Path nodes
 * built from URL path segments beneath them, and transactions as leaves. addTransaction first
 * links a transaction to an earlier one whose URL matches its Referer header, using a
 * weak-reference index, then files it in the tree and marks the session dirty. hostsByName is
 * guarded by the session's own lock, while the lazily created referer index is guarded by its own
 * monitor.
 */
package com.xk72.charles.model;

import com.xk72.charles.lib.UrlCodec;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.net.Location;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class Session extends ModelNode
{
    private static final long serialVersionUID = -3104330699800632259L;

    /**
     * Creation time in milliseconds; it is serialized with the session, unlike the referer index
     * and dirty flag.
     */
    private long whenCreated = System.currentTimeMillis();
    private Map hostsByName;
    /**
     * Maps a decoded URL string that includes the port to a WeakReference to its Transaction, so
     * the index does not keep transactions alive. It is null until the first HTTP transaction
     * arrives, including after deserialization.
     */
    private transient Map refererIndex;
    private transient boolean dirty;

    public Session()
    {
        hostsByName = new HashMap();
    }

    public synchronized void clear()
    {
        hostsByName.clear();
        // The index may never have been created, hence the null check.
        if (refererIndex != null)
            refererIndex.clear();
        super.clear();
        setDirty(true);
    }

    public String toString()
    {
        return "Session";
    }

    public synchronized boolean removeChild(ModelNode n)
    {
        // Dropping the host key as well means a later transaction for the same host builds a fresh
        // Host instead of reusing the detached one.
        boolean result = super.removeChild(n);
        if (n instanceof Host)
            hostsByName.remove(hostKey((Host)n));
        return result;
    }

    public void addTransaction(Transaction trans)
    {
        // Registering first means findReferer can find the transaction itself, which it then
        // rejects. A later transaction with the same URL replaces the earlier index entry.
        addAsReferer(trans);
        Transaction referer = findReferer(trans);
        if (referer != null)
            addToReferer(trans, referer);
        // An HTML response is taken back off its referer's referees, so only non-page resources
        // stay attached to the page that referred to them.
        maybeRemoveFromReferer(trans);
        addToModel(trans);
    }

    public void addSession(Session other)
    {
        addTransactionsFrom(other.getChildren());
    }

    private void addTransactionsFrom(List containerList)
    {
        // Copied because n.remove() changes the container while it is being walked; Host and Path
        // nodes are recursed into until transactions are reached.
        List list = new ArrayList(containerList);
        for (Iterator iter = list.iterator(); iter.hasNext();)
        {
            ModelNode n = (ModelNode)iter.next();
            if (n instanceof Transaction)
            {
                n.remove();
                addTransaction((Transaction)n);
            }
            else
                addTransactionsFrom(n.getChildren());
        }
    }

    void addAsReferer(Transaction trans)
    {
        if (trans.isHttp())
        {
            Map currentRefererIndex;

            // The session lock is held only to fetch or create the map; the put itself happens
            // under the map's own lock.
            synchronized (this)
            {
                if (refererIndex == null)
                    refererIndex = new HashMap();
                currentRefererIndex = refererIndex;
            }

            synchronized (currentRefererIndex)
            {
                try
                {
                    // URLs that fail to build or decode are silently skipped, so such a
                    // transaction can never act as a referer.
                    currentRefererIndex.put(UrlCodec.decode(trans.toURLWithPort().toString()), new WeakReference(trans));
                }
                catch (IllegalArgumentException ex)
                {
                }
                catch (MalformedURLException ex)
                {
                }
            }
        }
    }

    void addToReferer(Transaction trans, Transaction referer)
    {
        if (referer != null)
        {
            referer.addReferee(trans);
            setDirty(true);
        }
    }

    Transaction findReferer(Transaction trans)
    {
        if (trans.getRequestHeader() == null)
            return null;

        String refererHeaderValue = trans.getRequestHeader().get("Referer");
        Transaction referer = null;

        Map currentRefererIndex;
        synchronized (this)
        {
            currentRefererIndex = refererIndex;
        }

        if (currentRefererIndex != null)
        {
            synchronized (currentRefererIndex)
            {
                if (refererHeaderValue != null)
                {
                    try
                    {
                        URL refererURL = new URL(refererHeaderValue);

                        if ((refererURL.getFile() == null) || (refererURL.getFile().length() == 0))
                            refererURL = new URL(refererHeaderValue + "/");

                        // The weak reference may already be cleared, which yields no referer.
                        WeakReference weakRef = (WeakReference)currentRefererIndex.get(UrlCodec.decode(UrlPorts.withDefaultPort(refererURL).toString()));
                        referer = (weakRef != null) ? (Transaction)weakRef.get() : null;
                        if (referer == trans)
                            referer = null;
                    }
                    catch (MalformedURLException ignore)
                    {

                    }
                    catch (IllegalArgumentException ignore)
                    {

                    }
                }
            }
        }

        return referer;
    }

    void maybeRemoveFromReferer(Transaction trans)
    {
        if (trans.getResponseHeader() != null)
        {
            String contentType = ContentTypes.getBaseContentType(trans.getResponseHeader());
            // Only the base type text/html qualifies; a null or other type leaves the link in
            // place.
            if ((contentType != null) && contentType.equals("text/html"))
            {
                Transaction referer = findReferer(trans);
                if (referer != null)
                    referer.removeReferee(trans);
            }
        }
    }

    protected Path makePathFor(Transaction trans)
    {
        String key = new StringBuffer().append(trans.getProtocol()).append("://").append(trans.getHost()).append(":").append(trans.getPort()).toString();
        String path = trans.getPath();

        Map currentHostsByName;
        synchronized (this)
        {
            currentHostsByName = hostsByName;
        }

        Host host;

        // Lookup and creation happen under the session lock, the same lock that guards removal
        // and clearing, so two threads cannot create the same host twice.
        synchronized (this)
        {
            host = (Host)currentHostsByName.get(key);
            if (host == null)
            {
                host = new Host();
                host.setProtocol(trans.getProtocol());
                host.setHostName(trans.getHost());
                host.setPort(trans.getPort());
                host.setActualPort(trans.getActualPort());
                addHost(host);
            }
        }

        // Path nodes under one host are created under that host's lock.
        synchronized (host)
        {
            return findOrCreatePath(host, path);
        }
    }

    /**
     * Walks or creates one Path per directory segment and drops the final token. For "/foo/bar/",
     * the tokens are foo, bar and END, and bar is returned; for "/foo/a.html", the tokens are foo
     * and a.htmlEND, and foo is returned; for "", only END remains, so the host itself is
     * returned. Empty segments from repeated slashes are skipped by StringTokenizer.
     */
    private static Path findOrCreatePath(Path p, String path)
    {
        // need a trailing "END" token so that a path of foo/bar/ results in 3 tokens
        StringTokenizer st = new StringTokenizer(new StringBuffer().append(path).append("END").toString(), "/");
        Path current = p;
        while (st.hasMoreTokens())
        {
            String name = st.nextToken();
            // The last token is the file name or the END marker, never a directory.
            if (!st.hasMoreTokens())
                return current;

            Path newPath = current.getPathByName(name);
            if (newPath == null)
            {
                newPath = new Path();
                newPath.setPathName(name);
                current.addChild(newPath);
            }
            current = newPath;
        }
        return current;
    }

    protected void addToModel(Transaction trans)
    {
        synchronized (this)
        {
            makePathFor(trans).addChild(trans);
        }
        setDirty(true);
    }

    public Location toLocation()
    {
        // A session has no location of its own; callers get null.
        return null;
    }

    private void addHost(Host child)
    {
        // Uses the same key format as makePathFor's lookup, keeping the map and children
        // consistent.
        hostsByName.put(hostKey(child), child);
        addChild(child);
    }

    private static String hostKey(Host host)
    {
        return new StringBuffer().append(host.getProtocol()).append("://").append(host.getHostName()).append(":").append(host.getPort()).toString();
    }

    public long getWhenCreated()
    {
        return whenCreated;
    }

    public void setWhenCreated(long whenCreated)
    {
        this.whenCreated = whenCreated;
    }


    public boolean isDirty()
    {
        return dirty;
    }

    public void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }
}
