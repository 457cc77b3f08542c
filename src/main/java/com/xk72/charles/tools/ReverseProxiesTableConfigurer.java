/*
 * Lays out the reverse proxies settings table: columns 1 and 3 are fitted to their contents with
 * an extra value of 5, and column 2 takes the remaining width.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.TableLayout;
import com.xk72.charles.gui.lib.TableLayoutUtils;

import javax.swing.JTable;

final class ReverseProxiesTableConfigurer implements TableLayout {
	private ReverseProxiesTool tool;
	private ReverseProxiesTool$MySettingsPanel settingsPanel;

	ReverseProxiesTableConfigurer(ReverseProxiesTool$MySettingsPanel mySettingsPanel, ReverseProxiesTool reverseProxiesTool) {
	}

	public final void configure(JTable tbl) {
		TableLayoutUtils.fitColumns(tbl, new int[] {1, 3}, 5);
		TableLayoutUtils.fillRemainingWidth(tbl, 2);
	}
}
