/*
 * Repeats every owner transaction over several rounds, waiting on the owner's lock while active
 * repeats reach the concurrency limit.
 */
package com.xk72.charles.repeat;

import com.xk72.charles.model.Transaction;

import java.util.Iterator;

final class ConfigurableRepeatThread extends Thread {
	private ConfigurableRepeater owner;

	ConfigurableRepeatThread(ConfigurableRepeater configurablerepeater, String s) {
		super(s);
		owner = configurablerepeater;
	}

	public final void run() {
		int i;
		// Rounds come from integer division: iterations 10, concurrency 3 gives 3 rounds, each
		// sending a transaction 3 times, so 9 sends; iterations 2, concurrency 5 gives 0, raised
		// to 1, so 5 sends.
		i = owner.iterations / owner.concurrency;
		if (i <= 0)
			i = 1;
		int j;
		j = owner.concurrency;
		for (int k = 0; k < i; k++) {
			for (Iterator iterator = owner.transactions.iterator(); iterator.hasNext();) {
				Transaction transaction = (Transaction) iterator.next();
				for (int l = 0; l < j; l++) {
					synchronized (owner.lock) {
						while (owner.activeCount >= owner.concurrency)
							try {
								owner.lock.wait();
							} catch (InterruptedException interruptedexception) {
							}
					}
					owner.repeatTransaction(transaction, false);
				}

			}

		}

	}
}
