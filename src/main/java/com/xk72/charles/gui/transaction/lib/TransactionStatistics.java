/*
 * Accumulates aggregate statistics over a set of model nodes: counts, byte sizes, durations and
 * transfer rates of the Transaction nodes among them. The array constructor hands the nodes to the
 * inherited visitAll, and the visit override passes only Transaction nodes on to addTransaction.
 * addTransaction updates the fields in place, so the getters reflect every transaction added so
 * far. Transactions with status 80 and non-zero end and response times count as completed and feed
 * the response, duration and rate figures. The others only raise a count.
 */
package com.xk72.charles.gui.transaction.lib;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeVisitor;
import com.xk72.charles.model.Transaction;

import java.util.HashSet;
import java.util.Set;

public final class TransactionStatistics extends ModelNodeVisitor {
    /**
     * Transactions already counted, so one transaction reached through two nodes is added once,
     * matched by the set's equals and hashCode.
     */
    private Set seenTransactions = new HashSet();

    /**
     * Every distinct transaction added; it always equals completedCount + specialCount +
     * otherCount.
     */
    private int count;
    private int completedCount;
    /**
     * Transactions that are neither completed nor of status 90.
     */
    private int otherCount;
    private int specialCount;

    /**
     * Minimums start at a sentinel so the first value replaces them. With nothing added, or no
     * completed transaction for the response and total pairs, these getters return
     * Integer.MAX_VALUE widened to long.
     */
    private long minRequestSize = Integer.MAX_VALUE, maxRequestSize = 0;
    private long minResponseSize = Integer.MAX_VALUE, maxResponseSize = 0;
    private long minTotalSize = Integer.MAX_VALUE, maxTotalSize = 0;

    /**
     * totalResponseSize sums every transaction's response size, while completedResponseSize sums
     * only completed ones, so the two differ by the bytes of unfinished and status 90
     * transactions.
     */
    private long totalRequestSize = 0, totalResponseSize = 0, completedResponseSize = 0;
    private long totalDecodedRequestSize = 0, totalDecodedResponseSize = 0;

	/**
	 * Sums over completed transactions only, in the units of the transaction timestamps, using the
	 * request, response and transfer split traced in addTransaction.
	 */
	private long totalDuration = 0, totalResponseDuration = 0, totalRequestDuration = 0, totalTransferDuration = 0;
	private long minDuration = Long.MAX_VALUE, maxDuration = 0, minResponseTime = Long.MAX_VALUE, maxResponseTime = 0;

    /**
     * Span over all distinct transactions, completed or not.
     */
    private long firstStartTime = Long.MAX_VALUE, lastEndTime = 0;

    /**
     * Rates are size divided by duration/1000, so bytes per second when timestamps are
     * milliseconds; minimums stay Float.MAX_VALUE until a completed transaction arrives.
     */
    private float minRequestRate = Float.MAX_VALUE, maxRequestRate = 0;
    private float minResponseRate = Float.MAX_VALUE, maxResponseRate = 0;
    private float minOverallRate = Float.MAX_VALUE, maxOverallRate = 0;

    public TransactionStatistics() {
    }

    public TransactionStatistics(ModelNode[] nodes) {
        this();
        addNodes(nodes);
    }

    private void addNodes(ModelNode[] nodes) {
        visitAll(nodes);
    }

    protected final void visit(ModelNode node) {
        if (node instanceof Transaction) {
			Transaction transaction = (Transaction) node;
			addTransaction(transaction);
		}
    }

    private void addTransaction(Transaction t) {
        // eliminate duplicate transactions
        if (seenTransactions.contains(t)) {
            return;
        }

        // Recorded before any counting so a repeated node never counts twice.
        seenTransactions.add(t);

        count++;

        if (t.getStartTime() < firstStartTime) {
            firstStartTime = t.getStartTime();
        }

        if (t.getEndTime() > lastEndTime) {
            lastEndTime = t.getEndTime();
        }

        // Request size min, max and total take in every transaction, unlike the response figures
        // below.
        long requestSize = t.getTotalRequestSize();
        if (requestSize < minRequestSize) {
            minRequestSize = requestSize;
        }

        if (requestSize > maxRequestSize) {
            maxRequestSize = requestSize;
        }

        totalRequestSize += requestSize;
        totalDecodedRequestSize += t.getTotalDecodedRequestSize();

        long responseSize = t.getTotalResponseSize();
        totalResponseSize += responseSize;

        int status = t.getStatus();
        
        // Completed means status 80 with end and response times both set, since the durations
        // below subtract those times.
        if (status == 80 && t.getEndTime() != 0L && t.getResponseTime() != 0L) {
            if (responseSize < minResponseSize) {
                minResponseSize = responseSize;
            }

            if (responseSize > maxResponseSize) {
                maxResponseSize = responseSize;
            }

            if (requestSize + responseSize < minTotalSize) {
                minTotalSize = requestSize + responseSize;
            }

            if (requestSize + responseSize > maxTotalSize) {
                maxTotalSize = requestSize + responseSize;
            }

            completedResponseSize += responseSize;
            totalDecodedResponseSize += t.getTotalDecodedResponseSize();

            // Example: start 1000, request 1200, response 1500, end 2500, with 1000 request and
            // 3000 response bytes, gives duration 1500, responseDuration 300, requestDuration 200
            // and transferDuration 1000.
            long duration = t.getEndTime() - t.getStartTime();
            // Response time counts from the request time when set, otherwise from start; with
            // request time 0 in the example both responseDuration and requestDuration become 500.
            long origin = (t.getRequestTime() != 0) ? t.getRequestTime() : t.getStartTime();            
            long responseDuration = t.getResponseTime() - origin;
			long requestDuration = (t.getRequestTime() != 0) ? t.getRequestTime() - t.getStartTime() : t.getResponseTime() - t.getStartTime();
			long transferDuration = t.getEndTime() - t.getResponseTime();

            totalDuration += duration;
            totalResponseDuration += responseDuration;
			totalRequestDuration += requestDuration;
			totalTransferDuration += transferDuration;

            if (duration < minDuration ) {
                minDuration = duration;
            }

            if (duration > maxDuration) {
                maxDuration = duration;
            }

            if (responseDuration < minResponseTime) {
                minResponseTime = responseDuration;
            }

            if (responseDuration > maxResponseTime) {
                maxResponseTime = responseDuration;
            }

            // Example continued: 4000 / 1.5 = 2666.7, requestRate 1000 / 0.2 = 5000, responseRate
            // 3000 / 1.0 = 3000. A zero duration makes the float division Infinity, which becomes
            // the maximum, or NaN when the size is also 0, which fails every comparison and
            // changes nothing.
            float rate = (float) (requestSize + responseSize) / ((float) duration / 1000);

            if (rate < minOverallRate) {
                minOverallRate = rate;
            }

            if (rate > maxOverallRate) {
                maxOverallRate = rate;
            }

            float requestRate = (float) (requestSize) / ((float) requestDuration / 1000);

            if (requestRate < minRequestRate) {
                minRequestRate = requestRate;
            }

            if (requestRate > maxRequestRate) {
                maxRequestRate = requestRate;
            }

            float responseRate = (float) (responseSize) / ((float) transferDuration / 1000);

            if (responseRate < minResponseRate) {
                minResponseRate = responseRate;
            }

            if (responseRate > maxResponseRate) {
                maxResponseRate = responseRate;
            }

            completedCount++;
        } else {
            // Incomplete transactions are split by status: 90 goes to specialCount, anything else
            // to otherCount.
            if (status == 90) {
                specialCount++;
            } else {
                otherCount++;
            }
        }
    }

    public final long getMaxDuration() {
        return maxDuration;
    }

    public final long getMaxResponseTime() {
        return maxResponseTime;
    }

    public final long getMaxRequestSize() {
        return maxRequestSize;
    }

    public final long getMaxResponseSize() {
        return maxResponseSize;
    }

    public final float getMaxResponseRate() {
        return maxResponseRate;
    }

    public final long getMaxTotalSize() {
        return maxTotalSize;
    }

    public final float getMaxOverallRate() {
        return maxOverallRate;
    }

    public final long getLastEndTime() {
        return lastEndTime;
    }

    /**
     * Stays Long.MAX_VALUE until a completed transaction is added.
     */
    public final long getMinDuration() {
        return minDuration;
    }

    public final long getMinResponseTime() {
        return minResponseTime;
    }

    public final long getMinRequestSize() {
        return minRequestSize;
    }

    public final long getMinResponseSize() {
        return minResponseSize;
    }

    public final float getMinResponseRate() {
        return minResponseRate;
    }

    public final long getMinTotalSize() {
        return minTotalSize;
    }

    public final float getMinOverallRate() {
        return minOverallRate;
    }

    public final long getFirstStartTime() {
        return firstStartTime;
    }

    public final int getCount() {
        return count;
    }

    public final int getCompletedCount() {
        return completedCount;
    }

    public final int getSpecialCount() {
        return specialCount;
    }

    public final int getOtherCount() {
        return otherCount;
    }

    public final long getTotalDuration() {
        return totalDuration;
    }

    public final long getTotalResponseDuration() {
        return totalResponseDuration;
    }

    public final long getTotalRequestSize() {
        return totalRequestSize;
    }

	public final long getTotalTransferDuration() {
		return totalTransferDuration;
	}

    public final long getTotalResponseSize() {
        return totalResponseSize;
    }

    public final long getTotalDecodedRequestSize() {
        return totalDecodedRequestSize;
    }

    public final long getCompletedResponseSize() {
        return completedResponseSize;
    }

    public final long getTotalDecodedResponseSize() {
        return totalDecodedResponseSize;
    }

	public final long getTotalRequestDuration() {
		return totalRequestDuration;
	}

	public final float getMinRequestRate() {
		return minRequestRate;
	}

	public final float getMaxRequestRate() {
		return maxRequestRate;
	}
}
