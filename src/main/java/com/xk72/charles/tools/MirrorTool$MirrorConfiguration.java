package com.xk72.charles.tools;

import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;

/**
 * Mirror settings: the selected hosts and the directory responses are saved under.
 */
public class MirrorTool$MirrorConfiguration extends SelectedHostsToolConfiguration {
	private String savePath;

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}
}
