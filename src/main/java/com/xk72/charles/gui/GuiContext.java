/*
 * A context for the GUI that moves errors, status messages and option dialogs onto the Swing event
 * thread. It remembers each thread's last queued error message, so exit on that thread can wait
 * until the message has been handled.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.TextAreaUtils;

import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

final class GuiContext extends CharlesContext {
	/**
	 * The options result that options() returns.
	 */
	int optionResult;

	final Main main;

	/**
	 * Lets only one thread run an options dialog and read optionResult at a time.
	 */
	private Object lock = new Object();

	/**
	 * Holds, for each thread, the FutureTask of the last error message it queued.
	 */
	private ThreadLocal queuedError = new ThreadLocal();

	GuiContext(Main main) {
		this.main = main;
	}

	public final void error(Throwable err) {
		SwingUtilities.invokeLater(new ThrowableErrorRunnable(this, err));
	}

	public final void error(String message) {
		FutureTask shown = new FutureTask(new MessageErrorRunnable(this, message), null);
		// It is wrapped in a FutureTask and not just queued, so exit() can block on its
		// completion.
		queuedError.set(shown);
		SwingUtilities.invokeLater(shown);
	}

	/**
	 * A message that the exiting thread queued just before (the unlicensed timeout's) tells why the
	 * program closes, so it is dismissed first.
	 */
	public final void exit(int status, boolean force) {
		FutureTask shown = (FutureTask) queuedError.get();
		// Waiting is skipped on the event thread, because blocking that thread on a task queued to
		// it would never finish.
		if (shown != null && !SwingUtilities.isEventDispatchThread()) {
			try {
				// Failures and interrupts while waiting are ignored, so the exit still goes ahead.
				shown.get();
			} catch (Exception e) {
			}
		}
		super.exit(status, force);
	}

	public final void status(String message) {
		SwingUtilities.invokeLater(new StatusRunnable(this, message));
	}

	public final int options(final String title, final String message, final int optionType, final String[] options, final String defaultOption) {
		synchronized (lock) {
			TextAreaUtils.runOnEventDispatchThread(new OptionsRunnable(this, message, title, optionType, options, defaultOption));
			return optionResult;
		}
	}
}
