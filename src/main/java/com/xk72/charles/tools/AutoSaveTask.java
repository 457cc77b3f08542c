package com.xk72.charles.tools;

import java.util.TimerTask;

/**
 * Timer task that runs the tool's auto-save.
 */
final class AutoSaveTask extends TimerTask {

	private AutoSaveTool tool;

	AutoSaveTask(AutoSaveTool tool) {
		this.tool = tool;
	}

	/**
	 * Runs on the Timer's thread, not the Swing event thread.
	 */
	public final void run() {
		tool.saveSession();
	}

}
