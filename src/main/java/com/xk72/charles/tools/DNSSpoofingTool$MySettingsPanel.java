/*
 * Settings panel for DNS Spoofing: the inherited mode panel plus an add/remove table of spoof
 * rules. afterModePanel builds the table from clones of the configured spoofs, and the table's
 * cells edit those clones. save() swaps the edited rows into the configuration, stores the rest
 * through super.save(), then calls tool.update() so the filter works from the new list.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.EnabledColumnTableModel;
import com.xk72.charles.tools.gui.EnabledToolSettingsPanel;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("serial")
class DNSSpoofingTool$MySettingsPanel extends EnabledToolSettingsPanel {

	private DNSSpoofingTool tool;
	private AbstractRowsTableModel tableModel;

	public DNSSpoofingTool$MySettingsPanel(DNSSpoofingTool tool, String name) {
		// Instance members cannot be used in a super() argument, so the blurb is read through the
		// tool's ctx.
		super(name, tool.ctx.getBundle().getString("tools.DNSSpoofing.blurb"));
		this.tool = tool;
		setHelp(ctx.getBundle().getString("tools.DNSSpoofing.help"));
		// Runs after the tool field is set, because getConfiguration() dereferences the tool.
		init();
	}

	protected EnabledToolConfiguration getConfiguration() {
		return (DNSSpoofingTool$DNSSpoofingConfiguration) tool.getConfiguration();
	}

	protected void afterModePanel() {
		DNSSpoofingTool$DNSSpoofingConfiguration configuration = (DNSSpoofingTool$DNSSpoofingConfiguration) getConfiguration();
		// Rows are copies, edited in the table's cells, so cancelling leaves the configuration alone.
		List rows = new ArrayList();
		for (Iterator it = configuration.getSpoofs().iterator(); it.hasNext();) {
			rows.add(((DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof) it.next()).clone());
		}
		tableModel = new AbstractRowsTableModel(rows) {
			public int getColumnCount() {
				return 2;
			}

			public String getColumnName(int column) {
				// Column 0 is the host-name pattern. Any other index is the address column.
				return column == 0 ? "Host Name" : "Address";
			}

			public Class getColumnClass(int column) {
				return String.class;
			}

			public boolean isCellEditable(int row, int column) {
				return true;
			}

			public Object getValueAt(int row, int column) {
				DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof spoof = (DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof) rows.get(row);
				// Both columns are plain Strings, so the value comes straight from the bean and
				// may be null for a new row.
				return column == 0 ? spoof.getName() : spoof.getAddress();
			}

			public void setValueAt(Object value, int row, int column) {
				DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof spoof = (DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof) rows.get(row);
				// Column 0 sets the name. Any other column sets the address.
				if (column == 0)
					spoof.setName((String) value);
				else
					spoof.setAddress((String) value);
				// Notifies listeners about this one row only.
				fireTableRowsUpdated(row, row);
			}

			public Object newRow() {
				// A new row starts with null name and address and is enabled.
				return new DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof();
			}
		};
		AddRemoveTableHelper helper = new AddRemoveTableHelper(new EnabledColumnTableModel(tableModel));
		add(helper.getPanel());
		pMode.tether(helper);
	}

	public boolean save() {
		DNSSpoofingTool$DNSSpoofingConfiguration configuration = (DNSSpoofingTool$DNSSpoofingConfiguration) getConfiguration();
		// The table's row list becomes the configuration's list before super.save() and
		// tool.update() run, so both work from the edited spoofs.
		configuration.setSpoofs(tableModel.getRows());
		super.save();
		tool.update();
		return true;
	}
}
