/*
 * Holds an editable copy of a transaction alongside the original. The copy is attached to this
 * node by parent link, while timing and location still come from the original, so those calls need
 * a source to be set.
 */
package com.xk72.charles.model;

import com.xk72.net.Location;

public class EditableTransaction extends ModelNode implements Timed, TransactionSource {
	private static final long serialVersionUID = 1L;
	
	private Transaction source;
	private Transaction transaction;
	
	public EditableTransaction() {
	}
	
	public EditableTransaction(final Transaction source) {
		this.source = source;
		setTransaction((Transaction) source.clone());
	}
	
	public Transaction getSource() {
		return source;
	}
	
	public void setSource(final Transaction source) {
		this.source = source;
	}
	
	public Transaction getTransaction() {
		return transaction;
	}
	
	public void setTransaction(final Transaction transaction) {
		if (this.transaction != null)
			this.transaction.setParent(null);
		this.transaction = transaction;
		if (transaction != null) {
			// clear any existing parent before attaching to this node
			transaction.setParent(null);
			// setParent(this) throws IllegalStateException if a parent is still set, which is why
			// the parent is cleared first.
			transaction.setParent(this);
		}
	}
	
	public long getEndTime() {
		return source.getEndTime();
	}
	
	public long getStartTime() {
		return source.getStartTime();
	}
	
	/**
	 * Returns null when no copy is attached.
	 */
	public String toString() {
		if (transaction != null)
			return transaction.toString();
		return null;
	}
	
	public Location toLocation() {
		return getSource().toLocation();
	}
}
