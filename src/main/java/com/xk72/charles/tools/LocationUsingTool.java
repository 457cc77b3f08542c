package com.xk72.charles.tools;

import com.xk72.net.Location;

/**
 * A tool that can be given a location to act on (the session popup's "Map Remote..." items).
 */
public interface LocationUsingTool {
	String getName();

	void useLocation(Location location);

	boolean isUsingLocation(Location location);
}
