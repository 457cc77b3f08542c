package com.xk72.charles.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Map Remote settings: the enabled flag and the list of MapTool$MapConfiguration$MapMapping.
 */
public class MapTool$MapConfiguration extends AbstractEnabledToolConfiguration {
	private List mappings = new ArrayList();

	public List getMappings() {
		return mappings;
	}

	public void setMappings(List mappings) {
		// Stores the given list as it is.
		this.mappings = mappings;
	}
}
