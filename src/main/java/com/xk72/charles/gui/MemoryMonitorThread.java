/*
 * A low-priority thread that loops forever. Every two seconds it shows used and maximum heap in
 * the frame's memory label. When less than 20% of the heap is still available even after a GC
 * request, it stops recording and warns the user.
 */
package com.xk72.charles.gui;

import com.xk72.charles.model.Session;

final class MemoryMonitorThread extends Thread {

	private static final long MEGABYTE = 1024 * 1024;

	private CharlesFrame frame;

	public MemoryMonitorThread(CharlesFrame frame) {
		super(MemoryMonitorThread.class.getName());
		this.frame = frame;
		setPriority(Thread.MIN_PRIORITY);
	}

	public final void run() {
		while (true) {
			long total;

			Runtime runtime = Runtime.getRuntime();
			total = runtime.totalMemory();

			long max = total;
			boolean maxMemorySupported = false;
			try {
				// If maxMemory is missing, max stays equal to total and the low-memory check below
				// is skipped.
				max = runtime.maxMemory();
				maxMemorySupported = true;
			} catch (NoSuchMethodError err) {
			}

			long free = runtime.freeMemory();
			long used = total - free;

			// Values are rounded to whole megabytes; for example, 104,857,600 used bytes of
			// 536,870,912 shows as "100MB of 512MB".
			frame.memoryIndicatorLabel.setText("" + (Math.round(used / (double) MEGABYTE)) + "MB of " + (Math.round(max / (double) MEGABYTE)) + "MB");

			if (maxMemorySupported) {
				// Available memory counts heap that has not yet been allocated. For example, with
				// max 512MB, total 256MB and free 50MB, available is 306MB, which is 59% free.
				long availableMemory = free + (max - total);
				long pctFree = (availableMemory * 100) / max;
				if (pctFree < 20) {
					// The check is repeated after the GC request, so recording is stopped only if
					// memory stays low.
					System.gc();

					free = runtime.freeMemory();
					availableMemory = free + (max - total);
					if (((availableMemory * 100) / max) < 20)
						if (frame.ctx.getProxyManager().getRecordingSession() != null) {
							frame.ctx.getProxyManager().setRecordingSession((Session) null);
							frame.showWarning("Charles is running low on memory. Recording has been stopped. Please clear the session to free memory and continue recording.");
						}
				}
			}
			try {
				sleep(2000);
			} catch (InterruptedException ignored) {
			}
		}
	}
}
