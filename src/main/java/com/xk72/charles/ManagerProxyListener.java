/*
 * Routes each proxy callback to at most one listener, chosen per event by getListener, and after a
 * completed transaction reaches the manager's session provider, trims the recording session to its
 * configured limits. State lives on the event as attributes: a per-event listener, a no-record
 * mark and a recorded mark, so the host checks run at most once per event once its host is known.
 * Every callback follows the same pattern and does nothing when no listener is chosen. The
 * manager's recording session and session provider are read on each call, so changing them affects
 * later events.
 */
package com.xk72.charles;

import com.xk72.charles.config.RecordingConfiguration;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.net.CertificateMatcher;
import com.xk72.proxy.OrderedProxyListener;
import com.xk72.proxy.ProxyAbortException;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Records proxied transactions: each event goes to the listener in its RECORDING_LISTENER
 * attribute if it has one, else to the manager's recording session while recording is on and the
 * recording settings let the host in. Events marked DONT_RECORD are not recorded.
 */
final class ManagerProxyListener implements OrderedProxyListener {
    private static final String RECORDING_LISTENER_KEY = "com.xk72.charles.ProxyManager.RECORDING_LISTENER";
    private static final String DONT_RECORD_KEY = "com.xk72.charles.ProxyManager.DONT_RECORD";
    private static final String RECORDED_KEY = "com.xk72.charles.ManagerProxyListener.RECORDED";

    private ProxyManager manager;

    ManagerProxyListener(ProxyManager manager) {
        this.manager = manager;
    }

    public final int getOrder() {
        return 0;
    }

    /**
     * The recording decision is made once per event, when its host is first known, and kept on
     * the event.
     */
    private ProxyListener getListener(ProxyEvent event) {
        // A no-record mark wins over everything, including a per-event listener.
        if (event.getAttribute(DONT_RECORD_KEY) != null)
            return null;
        Object listener = event.getAttribute(RECORDING_LISTENER_KEY);
        if (listener instanceof ProxyListener)
            return (ProxyListener) listener;
        // With no session or no host yet, null is returned without marking the event, so the
        // decision is retried on a later callback once the host is known.
        Session session = manager.recordingSession;
        if (session == null || event.getHost() == null)
            return null;
        // Once approved, the RECORDED mark skips the host checks on later callbacks; a rejection
        // sets DONT_RECORD, so every later callback returns at the first check.
        if (event.getAttribute(RECORDED_KEY) == null) {
            if (!isRecorded(event)) {
                event.setAttribute(DONT_RECORD_KEY, Boolean.TRUE);
                return null;
            }
            event.setAttribute(RECORDED_KEY, Boolean.TRUE);
        }
        return manager.sessionProvider;
    }

    private static boolean isRecorded(ProxyEvent event) {
        CharlesContext context = CharlesContext.getInstance();
        if (context == null)
            return true;
        RecordingConfiguration recording = context.getConfiguration().getRecordingConfiguration();
        List recordHosts = recording.getRecordHosts().getLocationPatterns();
        // An empty or null record list lets every host through; a non-empty one must match the
        // event's location.
        if (recordHosts != null && !recordHosts.isEmpty() && !CertificateMatcher.matches(event.toLocation(), recordHosts))
            return false;
        // The ignore list is checked second, so a location matching both lists is not recorded.
        List ignoreHosts = recording.getIgnoreHosts().getLocationPatterns();
        if (ignoreHosts != null && CertificateMatcher.matches(event.toLocation(), ignoreHosts))
            return false;
        return true;
    }

    /**
     * Each callback below asks getListener afresh and forwards only if it returns one, so any
     * exception comes from that listener.
     */
    public final void transactionConnect(ProxyEvent event) {
        ProxyListener listener = getListener(event);
        if (listener != null)
            listener.transactionConnect(event);
    }

    public final void receivedRequestAddress(ProxyEvent event) throws ProxyException {
        ProxyListener listener = getListener(event);
        if (listener != null)
            listener.receivedRequestAddress(event);
    }

    public final void receivedRequestURL(ProxyEvent event) throws ProxyException {
        ProxyListener listener = getListener(event);
        if (listener != null)
            listener.receivedRequestURL(event);
    }

    public final void receivedRequestHeader(ProxyEvent event) throws ProxyAbortException {
        ProxyListener listener = getListener(event);
        if (listener != null)
            listener.receivedRequestHeader(event);
    }

    public final void receivingRequestBody(ProxyEvent event) {
        ProxyListener listener = getListener(event);
        if (listener != null)
            listener.receivingRequestBody(event);
    }

    public final void receivedRequest(ProxyEvent event) throws ProxyException {
        ProxyListener listener = getListener(event);
        if (listener != null)
            listener.receivedRequest(event);
    }

    public final void receivedResponseHeader(ProxyEvent event) {
        ProxyListener listener = getListener(event);
        if (listener != null)
            listener.receivedResponseHeader(event);
    }

    public final void receivingResponseBody(ProxyEvent event) {
        ProxyListener listener = getListener(event);
        if (listener != null)
            listener.receivingResponseBody(event);
    }

    public final void receivedResponse(ProxyEvent event) throws ProxyException {
        ProxyListener listener = getListener(event);
        if (listener != null)
            listener.receivedResponse(event);
    }

    public final void transactionComplete(ProxyEvent event) {
        ProxyListener listener = getListener(event);
        if (listener != null) {
            listener.transactionComplete(event);
            // Limits are applied only for the session provider, not for a per-event listener, and
            // only after it has handled the event.
            if (listener == manager.sessionProvider)
                applyLimits(manager.recordingSession);
        }
    }

    /**
     * Removes the oldest transactions while the session holds more than the maximum number of
     * transactions or more than the size limit (in MB); 0 means no limit.
     */
    private static void applyLimits(Session session) {
        CharlesContext context = CharlesContext.getInstance();
        if (context == null || session == null)
            return;
        RecordingConfiguration recording = context.getConfiguration().getRecordingConfiguration();
        int maxTransactions = recording.getMaxTransactions();
        // The limit setting is in megabytes; for example 2 gives 2 × 1024 × 1024 = 2,097,152
        // bytes, computed in long.
        long limit = recording.getLimit() * 1024L * 1024L;
        if (maxTransactions <= 0 && limit <= 0)
            return;
        // Holding the session's lock keeps the collection, sorting and removals together with
        // respect to other code that synchronises on the session.
        synchronized (session) {
            TransactionCollector collector = new TransactionCollector();
            collector.addNode(session);
            List transactions = collector.getTransactions();
            // Oldest first by start time; comparing instead of subtracting avoids overflow when a
            // long difference is narrowed to the int compare must return.
            Collections.sort(transactions, new Comparator() {
                public int compare(Object o1, Object o2) {
                    long t1 = ((Transaction) o1).getStartTime();
                    long t2 = ((Transaction) o2).getStartTime();
                    return t1 < t2 ? -1 : (t1 > t2 ? 1 : 0);
                }
            });
            long size = 0;
            for (int i = 0; i < transactions.size(); i++) {
                Transaction t = (Transaction) transactions.get(i);
                size += t.getTotalRequestSize() + t.getTotalResponseSize();
            }
            // count and size are updated by hand because the sorted list is not re-read after each
            // removal.
            int count = transactions.size();
            // Removes from the oldest while either limit is exceeded; for example with a maximum
            // of 3, five transactions and no size limit, two are removed (5 to 4, then 4 to 3,
            // where the loop stops).
            for (int i = 0; i < transactions.size() && ((maxTransactions > 0 && count > maxTransactions) || (limit > 0 && size > limit)); i++) {
                Transaction t = (Transaction) transactions.get(i);
                size -= t.getTotalRequestSize() + t.getTotalResponseSize();
                count--;
                t.remove();
            }
        }
    }

    public final void transactionException(ProxyEvent event) {
        ProxyListener listener = getListener(event);
        if (listener != null)
            listener.transactionException(event);
    }

    public final void cancelTransaction(ProxyEvent event) {
        ProxyListener listener = getListener(event);
        if (listener != null)
            listener.cancelTransaction(event);
    }
}
