/*
 * Table model behind the Summary tab: one row per transaction collected from the viewed nodes,
 * then three footer rows of totals. view rebuilds the transaction list through a
 * TransactionCollector and precomputes the footer sums. getValueAt and getComparableValueAt read
 * that list under a lock on it. When exactly one transaction is viewed, its referees are added and
 * listened to, and any change to them reruns view on the same source. clear detaches the listeners
 * and resets every sum.
 */
package com.xk72.charles.gui.transaction.summary;

import com.xk72.charles.gui.lib.Clearable;
import com.xk72.charles.gui.lib.FooterTableModel;
import com.xk72.charles.gui.lib.PercentFormatter;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelListener;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;

import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class SummaryTableModel extends AbstractTableModel implements Clearable, FooterTableModel, ModelListener {

    private ModelNode[] source;
    /**
     * Holds the collector's list after view; reads and rebuilds synchronize on this list object,
     * and size caches its length from the last rebuild, so rows at or past size are footers.
     */
    private List transactions = Collections.EMPTY_LIST;
    private int size;
    /**
     * Response header and body sums over the listed transactions; body sizes are cast from long to
     * int before adding.
     */
    private int totalHeaderBytes, totalBodyBytes;
    /**
     * totalTimes sums each transaction's own end minus start, while duration spans the earliest
     * start to the latest end, so overlapping transactions make totalTimes the larger.
     */
    private long totalTimes;
    private long duration;

    private static final String[] COLUMN_NAMES = new String[]{"#", "Resource", "Host", "Code", "Mime Type", "Header", "Body", "Time"};
	private static final Class[] COLUMN_CLASSES = new Class[] {
			Integer.class,
			Transaction.class,
			String.class,
			Integer.class,
			String.class,
			String.class,
			String.class,
			String.class
	};

	private final PercentFormatter formatter = new PercentFormatter();

	public void view(ModelNode[] source) {
		// Detaches from the previous list's transactions before it is replaced; this locks the old
		// list, since transactions still points to it here.
		synchronized (transactions) {
			for (int i = 0; i < size; i++) {
				ModelNode node = (ModelNode) transactions.get(i);
				node.removeModelListener(this);
			}
		}

        this.source = source;

        TransactionCollector collector = new TransactionCollector();
		this.transactions = collector.getTransactions();

		// The new list stays locked while it is filled and summed, so readers locking it wait for
		// complete totals.
		synchronized (transactions) {
			collector.addNodes(source);

			// Only a single selected transaction pulls in its referees; listeners go on entries
			// from index 1, skipping index 0.
			if (source.length == 1 && source[0] instanceof Transaction) {
				collector.addReferees((Transaction) source[0]);
                
                for (int i = 1; i < transactions.size(); i++) {
                    Transaction transaction = (Transaction) transactions.get(i);
					transaction.addModelListener(this);
				}
			}

			size = transactions.size();

			totalHeaderBytes = 0;
			totalBodyBytes = 0;
			totalTimes = 0L;

            // Zero timestamps are left out of the span and the summed times. Example: transactions
            // 1000–1400 and 1200–1500 give totalTimes 400 + 300 = 700 and duration 1500 − 1000 =
            // 500.
            long startTime = Long.MAX_VALUE, endTime = 0L;

			for (int i = 0; i < size; i++) {
				Transaction transaction = (Transaction) transactions.get(i);

				totalHeaderBytes += transaction.getResponseHeaderSize();
				totalBodyBytes += (int) transaction.getResponseSize();

                if (transaction.getStartTime() != 0L && transaction.getStartTime() < startTime) {
                    startTime = transaction.getStartTime();
                }
                if (transaction.getEndTime() != 0L && transaction.getEndTime() > endTime) {
                    endTime = transaction.getEndTime();
                }

				if (transaction.getEndTime() != 0L && transaction.getStartTime() != 0L) {
					totalTimes += transaction.getEndTime() - transaction.getStartTime();
				}
			}

            // With no usable timestamps the sentinels remain and duration falls back to 0.
            if (startTime != Long.MAX_VALUE && endTime != 0L) {
                duration = endTime - startTime;
            } else {
                duration = 0L;
            }
		}

		fireTableDataChanged();
	}

	public void clear() {
		// source is nulled so a later modelChanged does not rebuild the view.
		source = null;
		synchronized (transactions) {
			for (int i = 0; i < size; i++) {
				ModelNode node = (ModelNode) transactions.get(i);
				node.removeModelListener(this);
			}
			transactions.clear();
		}
		size = 0;
		totalTimes = 0L;
		totalHeaderBytes = 0;
		totalBodyBytes = 0;
        duration = 0L;
		fireTableDataChanged();
	}

	public Class getColumnClass(int col) {
		return COLUMN_CLASSES[col];
	}

	public Object getValueAt(int row, int col) {
		synchronized (transactions) {
			// Rows size, size+1 and size+2 are the Total, Grand Total and Duration footers; other
			// columns there, and rows beyond, give null. With 2 transactions, row 2 is Total, row
			// 3 Grand Total and row 4 Duration.
			if (row >= size) {
                if (row == size) {
                    switch (col) {
                        case 1:
                            return "Total";
                        case 5:
                            return formatter.formatBytes(totalHeaderBytes);
                        case 6:
                            return formatter.formatBytes(totalBodyBytes);
                        case 7:
                            return PercentFormatter.formatDuration(totalTimes);
                    }
                } else if (row == size + 1) {
                    switch (col) {
                        case 1:
                            return "Grand Total";
                        case 6:
                            // Grand Total puts header plus body bytes in the Body column.
                            return formatter.formatBytes(totalHeaderBytes + totalBodyBytes);
                    }
                } else if (row == size + 2) {
                    switch (col) {
                        case 1:
                            return "Duration";
                        case 7:
                            return PercentFormatter.formatDuration(duration);
                    }
                }
                
                return null;
			}

			Transaction transaction = (Transaction) transactions.get(row);
			switch (col) {
				// Column -1 is never displayed; it lets callers such as
				// TransactionTableMouseListener fetch the row's Transaction.
				case -1:
					return transaction;
				case 0:
					return new Integer(row + 1);
				case 1:
					return transaction;
				case 2:
					// The port is appended only when it is not -1.
					if (transaction.getPort() != -1) {
						return transaction.getHost() + ":" + transaction.getPort();
					} else {
						return transaction.getHost();
					}
				case 3:
					return new Integer(transaction.getResponseStatus());
				case 4:
					if (transaction.getResponseHeader() != null) {
						return ContentTypes.getBaseContentType(transaction.getResponseHeader());
					} else {
						return null;
					}
				case 5:
					if (transaction.getResponseHeader() != null) {
						return formatter.formatBytes(transaction.getResponseHeaderSize());
					} else {
						return null;
					}
				case 6:
					if (transaction.hasResponseBody()) {
						return formatter.formatBytes(transaction.getResponseSize());
					} else {
						return null;
					}
				case 7:
					if (transaction.getEndTime() != 0L && transaction.getStartTime() != 0L) {
						return PercentFormatter.formatDuration(transaction.getEndTime() - transaction.getStartTime());
					} else {
						return null;
					}
			}
			return null;
		}
	}

	/**
	 * Always three rows more than the transactions, so an empty model still shows the footers.
	 */
	public int getRowCount() {
		return size + getFooterRows();
	}

	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}

	public String getColumnName(int col) {
		return COLUMN_NAMES[col];
	}

	public int getFooterRows() {
		return 3;
	}

	/**
	 * Sorting compares raw numbers instead of the formatted strings shown, and compares the
	 * Resource column by file name.
	 */
	public Class getComparableColumnClass(int col) {
		switch (col) {
			case 1:
                return String.class;
			case 5:
				return Integer.class;
			case 6:
			case 7:
				return Long.class;
			default:
				return getColumnClass(col);
		}
	}

	public Object getComparableValueAt(int row, int col) {
		synchronized (transactions) {
			// Footer rows have no sort key.
			if (row >= size) {
				return null;
			}

			Transaction transaction = (Transaction) transactions.get(row);

			switch (col) {
				case 1:
					return transaction.getFileName();
				case 5:
					if (transaction.getResponseHeader() != null) {
						return new Integer(transaction.getResponseHeaderSize());
					} else {
						return null;
					}
				case 6:
					if (transaction.hasResponseBody()) {
						return new Long(transaction.getResponseSize());
					} else {
						return null;
					}
				case 7:
					if (transaction.getEndTime() != 0L && transaction.getStartTime() != 0L) {
						return new Long(transaction.getEndTime() - transaction.getStartTime());
					} else {
						return null;
					}
				default:
                    // The remaining columns sort by their displayed value.
                    return getValueAt(row, col);
			}
		}
	}

    /**
     * Child events are not handled here and throw UnsupportedOperationException.
     */
    public void modelChildAdded(ModelEvent e) {
        throw new UnsupportedOperationException();
    }

    /**
     * Any change to a listened transaction rebuilds the whole view from the same source; after
     * clear, source is null and nothing happens.
     */
    public void modelChanged(ModelEvent e) {
        if (source != null) {
            view(source);
        }
    }

    public void modelChildRemoved(ModelEvent e) {
        throw new UnsupportedOperationException();
    }
}
