package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.proxy.OrderedProxyListener;

/**
 * The proxy listener of a filter tool; it takes the tool's configuration on every update.
 */
public interface CharlesToolFilter extends OrderedProxyListener {
	/**
	 * AbstractFilterTool.update calls this only while the tool is active.
	 */
	void update(Configuration configuration);
}
