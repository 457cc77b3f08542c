package com.xk72.charles.model;

import java.util.EventObject;

/**
 * A change in the model: the source is the node whose children or state changed, the subject the
 * node added, removed or changed.
 */
public class ModelEvent extends EventObject {
	/**
	 * Null after the one-argument constructor until setSubject is called.
	 */
	private ModelNode subject;

	public ModelEvent(Object source) {
		super(source);
	}

	public ModelEvent(Object source, ModelNode subject) {
		super(source);
		this.subject = subject;
	}

	public ModelNode getSubject() {
		return subject;
	}

	public void setSubject(ModelNode subject) {
		this.subject = subject;
	}
}
