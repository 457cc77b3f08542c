package com.xk72.charles.tools;

import java.util.List;

/**
 * Supplies a list of tools.
 */
public abstract class Plugin {

	/**
	 * @return the tools supplied.
	 */
	public abstract List getTools();

}
