/*
 * Sets up a JTable's column sizing by calling TableLayoutUtils.fitColumns on columns 1 and 2, with
 * an argument of 5.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.TableLayout;
import com.xk72.charles.gui.lib.TableLayoutUtils;

import javax.swing.JTable;

class MapLocalRowListener implements TableLayout {

		    MapLocalTool$MySettingsPanel panel;

	    MapLocalRowListener(MapLocalTool$MySettingsPanel panel) {
	    }

	    public void configure(JTable table) {
	        TableLayoutUtils.fitColumns(table, new int[]{1, 2}, 5);
	    }

	}
