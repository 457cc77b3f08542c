/*
 * Gathers Transaction nodes from model nodes and referee chains into one list in first-seen order,
 * with a set dropping duplicates so each transaction appears once across all add calls.
 */
package com.xk72.charles.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class TransactionCollector extends ModelNodeVisitor {
	private List transactions;
	private Set seenTransactions;

	public TransactionCollector() {
		transactions = new ArrayList();
		seenTransactions = new HashSet();
	}

	public final void addNodes(ModelNode amodelnode[]) {
		visitAll(amodelnode);
	}

	public final void addNode(ModelNode modelnode) {
		visitRecursive(modelnode);
	}

	/**
	 * Walks referees breadth-first by index while the list grows; only newly added transactions
	 * enqueue their own referees, so cycles end, and the starting transaction itself is not added.
	 */
	public final void addReferees(Transaction transaction) {
		synchronized (transaction) {
			List list = new ArrayList(transaction.getReferees());
			for (int i = 0; i < list.size(); i++) {
				Transaction transaction1 = (Transaction) list.get(i);
				if (addTransaction(transaction1))
					list.addAll(transaction1.getReferees());
			}

		}
	}

	protected final void visit(ModelNode modelnode) {
		if (modelnode instanceof Transaction)
			addTransaction((Transaction) modelnode);
	}

	private boolean addTransaction(Transaction transaction) {
		if (!seenTransactions.contains(transaction)) {
			transactions.add(transaction);
			seenTransactions.add(transaction);
			return true;
		}
		return false;
	}

	public final List getTransactions() {
		return transactions;
	}
}
