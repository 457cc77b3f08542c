/*
 * Holds the Auto Save tool's settings as plain bean properties on top of the inherited enabled
 * flag. The setters store values as given, with no checks, so a null path or exporter, or a zero
 * or negative period, is kept unchanged. Numeric and boolean fields start at zero and false until
 * set.
 */
package com.xk72.charles.tools;

/**
 * Auto Save settings: where, how often and in which format the recording session is saved.
 */
public class AutoSaveTool$AutoSaveConfiguration extends AbstractEnabledToolConfiguration {
	private String savePath;
	private int savePeriod;
	private boolean enableOnStartup;
	private boolean startOnMultiple;
	private String exporter;

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public int getSavePeriod() {
		return savePeriod;
	}

	public void setSavePeriod(int savePeriod) {
		this.savePeriod = savePeriod;
	}

	public boolean isEnableOnStartup() {
		return enableOnStartup;
	}

	public void setEnableOnStartup(boolean enableOnStartup) {
		this.enableOnStartup = enableOnStartup;
	}

	public boolean isStartOnMultiple() {
		return startOnMultiple;
	}

	public void setStartOnMultiple(boolean startOnMultiple) {
		this.startOnMultiple = startOnMultiple;
	}

	public String getExporter() {
		return exporter;
	}

	public void setExporter(String exporter) {
		this.exporter = exporter;
	}
}
