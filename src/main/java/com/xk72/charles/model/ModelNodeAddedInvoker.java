package com.xk72.charles.model;

import com.xk72.lib.EventDispatcher;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Routes a dispatched event to onNodeAdded; both casts throw if the listener or event has another
 * type.
 */
final class ModelNodeAddedInvoker implements EventDispatcher {
	public final void dispatch(EventListener eventlistener, EventObject eventobject) {
		((ModelNodeListener) eventlistener).onNodeAdded((ModelEvent) eventobject);
	}
}
