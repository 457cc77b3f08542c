/*
 * Adapts a generic listener notification into a ModelNodeListener.onNodeChanged call, casting both
 * arguments, so wrong types raise ClassCastException.
 */
package com.xk72.charles.model;

import com.xk72.lib.ListenerNotifier;

import java.util.EventListener;
import java.util.EventObject;

final class ModelNodeChangedInvoker implements ListenerNotifier {
	public final void notifyListener(EventListener eventlistener, EventObject eventobject) {
		((ModelNodeListener) eventlistener).onNodeChanged((ModelEvent) eventobject);
	}
}
