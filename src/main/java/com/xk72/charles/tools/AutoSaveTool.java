/*
 * Periodically exports the proxy's recording session into a chosen directory and then clears it.
 * update reads the AutoSaveConfiguration and starts a java.util.Timer whose task calls saveSession
 * at a fixed rate of the save period in minutes; it cancels the timer when the tool is disabled.
 * isActive reports whether that timer exists. The exporter is picked by identifier from a fixed
 * list, with the serialized session format as fallback. activate flips the enabled flag, then
 * updates and saves the configuration.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.export.CsvExporter;
import com.xk72.charles.export.ExportFormat;
import com.xk72.charles.export.HarExporter;
import com.xk72.charles.export.SerializedSessionExporter;
import com.xk72.charles.export.TraceFileExporter;
import com.xk72.charles.export.XmlSessionExporter;
import com.xk72.charles.export.XmlSummaryExporter;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.model.Session;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;
import com.xk72.charles.tools.lib.SettingsPanelTool;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.KeyStroke;

public class AutoSaveTool extends SettingsPanelTool {
	/**
	 * Configured minutes are multiplied by this to get timer milliseconds, for example 5 minutes
	 * gives 300000.
	 */
	private static final long millisPerMinute = 60000;
	/**
	 * This is non-null exactly while auto-save is running, and both isActive and update use it as
	 * the running flag.
	 */
	private java.util.Timer timer;
	/**
	 * Set by the first update, so enable-on-startup overrides the stored enabled flag only once
	 * per tool instance.
	 */
	private boolean startupApplied;

	public AutoSaveTool() {
		super(CharlesContext.getInstance().getBundle().getString("tools.AutoSave.name"));
	}

	/**
	 * Shows the settings dialog by itself against a test context.
	 */
	public static void main(String[] args) {
		CharlesContext.testInstance();

		AutoSaveTool tool = new AutoSaveTool();
		SettingsDialog dialog = new SettingsDialog((Frame) null, "Auto Save", tool.getSettingsPanel());
		dialog.setVisible(true);
	}

	public KeyStroke getAccelerator() {
		return KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.SHIFT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	}

	public SettingsPanel getSettingsPanel() {
		return new AutoSaveTool$MySettingsPanel(this, getName());
	}

	public boolean hasSettingsPanel() {
		return true;
	}

	public void activate(boolean enabled) {
		EnabledToolConfiguration configuration = (EnabledToolConfiguration) getConfiguration();
		// Nothing happens when the flag already matches, so repeated calls neither reschedule the
		// timer nor rewrite the configuration.
		if (configuration.isToolEnabled() == enabled)
			return;
		configuration.setToolEnabled(enabled);
		update();
		ctx.saveConfig();
	}

	public boolean isActive() {
		if (timer != null)
			return true;
		else
			return false;
	}

	protected Configuration newConfiguration() {
		return new AutoSaveTool$AutoSaveConfiguration();
	}

	/**
	 * With start-on-multiple, the first save lands on the next minute-of-hour that is a multiple
	 * of the period. At 10:07:42 with 15 minutes, the seconds are dropped to give 10:07, then 7 %
	 * 15 = 7 and 15 - 7 = 8 minutes are added, giving 10:15. At 10:15:xx the result is 10:30,
	 * never the current minute. Otherwise the first save is one period from now. The period must
	 * be positive, since zero would divide by zero in the modulo.
	 */
	private static Date nextSaveTime(AutoSaveTool$AutoSaveConfiguration configuration) {
		if (configuration.isStartOnMultiple()) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);

			int mins = cal.get(Calendar.MINUTE) % configuration.getSavePeriod();
			cal.add(Calendar.MINUTE, configuration.getSavePeriod() - mins);

			return cal.getTime();
		} else
			return new Date(System.currentTimeMillis() + configuration.getSavePeriod() * millisPerMinute);
	}

	/**
	 * Does nothing when there is no recording session, and a missing directory disables the tool.
	 * If a file with the exporter's name already exists, nothing is written and the session is
	 * kept. On success the session is cleared, so each file holds only traffic since the previous
	 * save. A failed export reports an error and keeps the session.
	 */
	void saveSession() {
		Session session = CharlesContext.getInstance().getProxyManager().getRecordingSession();
		if (session != null) {
			AutoSaveTool$AutoSaveConfiguration configuration = (AutoSaveTool$AutoSaveConfiguration) getConfiguration();
			File dir = new File(configuration.getSavePath());
			if (!dir.exists()) {
				ctx.error("Auto-save directory doesn't exist. Disabling auto-save.");
				activate(false);
			} else {
				ExportFormat exporter = createExporter(configuration);
				File file = new File(dir, exporter.getFileName());
				if (!file.exists()) {
					try {
						exporter.exportToFile(session, file);
						session.clear();
						ctx.status("Auto-saved session.");
					} catch (IOException e) {
						ctx.error("Failed to auto-save session: " + e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * A null identifier yields the serialized session exporter. An unknown identifier gets
	 * findExporter's fallback, the first listed entry, which is the session file type as well.
	 */
	private ExportFormat createExporter(AutoSaveTool$AutoSaveConfiguration configuration) {
		if (configuration.getExporter() == null) {
			return new SerializedSessionExporter();
		}

		ExporterEntry entry = findExporter(configuration.getExporter());
		if (entry == null)
			return new SerializedSessionExporter();
		else
			return entry.createExporter();
	}

	/**
	 * Any existing timer is cancelled first, so a settings change never leaves two timers saving.
	 * Each new Timer runs saveSession on its own thread, and fixed-rate scheduling runs extra
	 * catch-up saves after a delayed one.
	 */
	private void scheduleSaves(AutoSaveTool$AutoSaveConfiguration configuration) {
		if (timer != null)
			timer.cancel();
		timer = new java.util.Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				saveSession();
			}
		}, nextSaveTime(configuration), configuration.getSavePeriod() * millisPerMinute);
	}

	/**
	 * Every call made while enabled reschedules from a freshly computed first time.
	 * fireToolActivated fires only on the change from no timer to a timer, and fireToolDeactivated
	 * fires only when a running timer is stopped.
	 */
	public void update() {
		AutoSaveTool$AutoSaveConfiguration configuration = (AutoSaveTool$AutoSaveConfiguration) getConfiguration();

		// apply the enable-on-startup setting once, on the first update
		if (!startupApplied) {
			startupApplied = true;
			configuration.setToolEnabled(configuration.isEnableOnStartup());
		}

		if (configuration.isToolEnabled()) {
			if (timer == null)
				fireToolActivated();
			scheduleSaves(configuration);
		} else {
			if (timer != null) {
				timer.cancel();
				timer = null;
				fireToolDeactivated();
			}
		}
	}

	/**
	 * Exporter Class objects, filled lazily by listExporters on first use.
	 */
	private static Class csvExporterClass;
	private static Class xmlSummaryExporterClass;
	private static Class traceExporterClass;
	private static Class xmlExporterClass;
	private static Class sessionExporterClass;
	private static Class harExporterClass;

	/**
	 * Builds a new list on each call, in the fixed order serialized session, CSV, trace, XML
	 * summary, XML session, HAR. The identifier strings are what the configuration stores, and a
	 * stored identifier that no longer matches falls back to index 0.
	 */
	static List listExporters() {
		List list = new ArrayList();
		Class cls = sessionExporterClass;
		if (cls == null) {
			// An empty array's component type gives the same Class object as
			// SerializedSessionExporter.class.
			cls = new SerializedSessionExporter[0].getClass().getComponentType();
			sessionExporterClass = cls;
		}
		list.add(new ExporterEntry(cls, "Charles Session File", "serialized"));
		cls = csvExporterClass;
		if (cls == null) {
			cls = new CsvExporter[0].getClass().getComponentType();
			csvExporterClass = cls;
		}
		list.add(new ExporterEntry(cls, "Comma Separated File", "csv"));
		cls = traceExporterClass;
		if (cls == null) {
			cls = new TraceFileExporter[0].getClass().getComponentType();
			traceExporterClass = cls;
		}
		list.add(new ExporterEntry(cls, "HTTP Trace File", "trace"));
		cls = xmlSummaryExporterClass;
		if (cls == null) {
			cls = new XmlSummaryExporter[0].getClass().getComponentType();
			xmlSummaryExporterClass = cls;
		}
		list.add(new ExporterEntry(cls, "XML Summary File", "xml-summary"));
		cls = xmlExporterClass;
		if (cls == null) {
			cls = new XmlSessionExporter[0].getClass().getComponentType();
			xmlExporterClass = cls;
		}
		list.add(new ExporterEntry(cls, "XML Session File", "xml"));
		cls = harExporterClass;
		if (cls == null) {
			cls = new HarExporter[0].getClass().getComponentType();
			harExporterClass = cls;
		}
		list.add(new ExporterEntry(cls, "HTTP Archive", "har"));
		return list;
	}

	/**
	 * A linear search that calls equals on the entry's identifier, so a null id matches nothing
	 * and returns the first entry.
	 */
	private ExporterEntry findExporter(String id) {
		for (Iterator it = listExporters().iterator(); it.hasNext();) {
			ExporterEntry entry = (ExporterEntry) it.next();
			if (entry.getIdentifier().equals(id))
				return entry;
		}
		return (ExporterEntry) listExporters().get(0);
	}

	// gives the settings panel access to the private exporter lookup
	static ExporterEntry lookupExporter(AutoSaveTool tool, String id) {
		return tool.findExporter(id);
	}
}
