package com.xk72.charles.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Map Local settings: the enabled flag and the list of MapLocalTool$MapLocalConfiguration$MapLocalMapping.
 */
public class MapLocalTool$MapLocalConfiguration extends AbstractEnabledToolConfiguration {
	private List mappings = new ArrayList();

	public List getMappings() {
		return mappings;
	}

	/**
	 * Stores the given list as it is.
	 */
	public void setMappings(List mappings) {
		this.mappings = mappings;
	}
}
