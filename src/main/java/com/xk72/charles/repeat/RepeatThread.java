/*
 * Sends one transaction on a separate thread through the controller's sendTransaction, quietly
 * dropping I/O and proxy failures.
 */
package com.xk72.charles.repeat;

import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyException;

import java.io.IOException;

final class RepeatThread extends Thread {
	private Transaction transaction;
	private boolean forceRepeat;

	private TransactionRepeater controller;

	RepeatThread(TransactionRepeater controller, String threadName, Transaction transaction, boolean forceRepeat) {
		super(threadName);
		this.controller = controller;
		this.transaction = transaction;
		this.forceRepeat = forceRepeat;
	}

	public final void run() {
		try {
			controller.sendTransaction(transaction, forceRepeat);
		} catch (IOException e) {
			// ignore
		} catch (ProxyException e) {
			// ignore
		} finally {
			// This runs in finally, so every finished send, failed or not, lowers activeCount
			// under the lock and wakes one waiter on it.
			synchronized (controller.lock) {
				controller.activeCount--;
				controller.lock.notify();
			}
		}
	}
}
