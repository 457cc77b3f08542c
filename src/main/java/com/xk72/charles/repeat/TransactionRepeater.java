/*
 * Replays transactions, each on its own RepeatThread, counting active repeats under a shared lock
 * that waiting loops block on. Lists built from model nodes are deduplicated and sorted by start
 * time before any replay; sendTransaction then picks the HTTPS or plain HTTP path per transaction.
 */
package com.xk72.charles.repeat;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.StartTimeComparator;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class TransactionRepeater extends BaseRepeater {

    private static int MAX_CONCURRENCY = 4;

    protected List transactions;
    protected int activeCount;
    /**
     * Guards activeCount and is the monitor that repeat loops wait on.
     */
    protected Object lock = new Object();

    public TransactionRepeater(List transactions) {
        this.transactions = transactions;
    }

    public TransactionRepeater(Transaction transaction) {
        this(Collections.singletonList(transaction));
    }

    public TransactionRepeater(ModelNode[] modelNodes) {
        final TransactionCollector collector = new TransactionCollector();
        collector.addNodes(modelNodes);
        final List list = collector.getTransactions();
        // Sorts the collector's list in place, earliest start first.
        Collections.sort(list, new StartTimeComparator());
        transactions = list;
    }

    public void start() {
        // One transaction is replayed with the Select property; several go through a background
        // TransactionRepeatThread without it; an empty list does nothing.
        if (transactions.size() == 1) {
            repeatTransaction((Transaction) transactions.get(0), true);
        } else if (!transactions.isEmpty()) {
            final TransactionRepeatThread thread = new TransactionRepeatThread(
                this,
                new StringBuffer().append("Repeat of ").append(transactions.size()).append(" transactions").toString()
            );
            thread.start();
        }
    }

    protected final void repeatTransaction(Transaction transaction, boolean addProperty) {
        final Thread thread = new RepeatThread(this, new StringBuffer().append("Repeat of ").append(transaction.toString()).toString(), transaction, addProperty);
        // The count rises before the thread starts, so a waiting loop sees the slot taken at once.
        synchronized (lock) {
            ++activeCount;
        }
        thread.start();
    }

    protected final ProxyEvent sendTransaction(Transaction transaction, boolean addProperty) throws ProxyException, IOException {
        final ProxyEvent event;
        // Only the exact lowercase "https" takes the TLS path; a null or other protocol goes over
        // plain HTTP.
        if (transaction.getProtocol() != null && transaction.getProtocol().equals("https")) {
            event = repeatHttps(transaction, addProperty);
        } else {
            event = repeatHttp(transaction, addProperty);
        }
        return event;
    }

}
