/*
 * Adds a tree icon to transaction table cells whose value is a MIME type string. Text and colours
 * come from the superclass renderer first. A string containing a slash gets the icon IconMap maps
 * it to, or the generic icon when none is mapped. Any other value clears the icon.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.lib.IconCache;
import com.xk72.charles.gui.transaction.lib.TransactionTableCellRenderer;
import com.xk72.charles.gui.IconMap;

import java.awt.Component;

import javax.swing.JTable;

public class MimeTypeTableCellRenderer extends TransactionTableCellRenderer {

	public MimeTypeTableCellRenderer() {
		;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex) {
		super.getTableCellRendererComponent(table,value,isSelected,hasFocus,rowIndex,vColIndex);
		
		if (value instanceof String) {
			String mimeType=(String)value;
			
			// Without a slash the value is not treated as a MIME type and gets no icon.
			if (mimeType.indexOf('/')!=-1) {
				String iconName;
					
				if ((iconName=IconMap.lookupIcon(mimeType))!=null) {
					setIcon(IconCache.loadIcon(iconName,"tree"));
				} else {
					setIcon(IconCache.loadIcon("generic","tree"));
				}
            
			} else {
				setIcon(null);
			}

		} else {
			// The icon is cleared on every non-string value because the renderer component is
			// reused across cells.
			setIcon(null);
		}

		return this;
	}
			
	
}
