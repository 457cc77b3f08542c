package com.xk72.charles.tools;

import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;

/**
 * Blacklist settings: the enabled flag and the blocked locations.
 */
public class BlacklistTool$BlacklistConfiguration extends SelectedHostsToolConfiguration {
}
