package com.xk72.charles.tools;

import com.xk72.net.Location;

/**
 * A tool that can be switched on for chosen locations (the session popup's checkboxes).
 */
public interface LocationSelectingTool {
	String getName();

	boolean selectLocation(Location location);

	boolean deselectLocation(Location location);

	boolean isSelectedLocation(Location location);
}
