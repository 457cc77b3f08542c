/*
 * Console variant of CharlesContext that prints errors to standard error and status to standard
 * output, and answers option prompts without asking anyone.
 */
package com.xk72.charles;

final class ConsoleContext extends CharlesContext {
	private Main mainInstance;
	ConsoleContext(Main mainInstance) {
		;
	}
	public final void error(Throwable e) {
		System.err.println(e);
		e.printStackTrace();
	}
	public final void error(String s) {
		System.err.println(s);
	}
	public final void status(String s) {
		System.out.println(s);
	}
	public final int options(String title, String message, int optionType, String[] options, String initialValue) {
		System.err.println("Unable to prompt for options: " + message);
		if (initialValue != null) {
			for (int n = 0; n < options.length; n++) {
				if (options[n].equals(initialValue)) {
					return n;
				}
			}
		}
		// Reached when initialValue is null or matches no entry; for {"Yes","No"} with "No" the
		// loop above returns 1.
		return -1;
	}
	
}
