/*
 * Hands each owner transaction, in list order, to repeatTransaction, blocking on the owner's lock
 * while the active count is at its limit; an interrupt is ignored and the wait resumes.
 */
package com.xk72.charles.repeat;

import com.xk72.charles.model.Transaction;

import java.util.Iterator;

final class TransactionRepeatThread extends Thread {
	private TransactionRepeater owner;

	TransactionRepeatThread(TransactionRepeater transactionrepeater, String s) {
		super(s);
		owner = transactionrepeater;
	}

	public final void run() {
		for (Iterator iterator = owner.transactions.iterator(); iterator.hasNext();) {
			Transaction transaction = (Transaction) iterator.next();
			synchronized (owner.lock) {
				// at most four repeats run at once
				while (owner.activeCount >= 4)
					try {
						owner.lock.wait();
					} catch (InterruptedException interruptedexception) {
					}
			}
			// Called outside the lock; repeatTransaction takes the lock itself to raise the count.
			owner.repeatTransaction(transaction, false);
		}

	}
}
