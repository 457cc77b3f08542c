/*
 * Table model behind the map settings list. It holds clones of the configured mappings, so edits
 * stay in the table until the settings panel saves the rows back. Column 0 shows each mapping's
 * source location and column 1 its destination.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
class MapTool$MySettingsPanel$MapMappingTableModel extends AbstractRowsTableModel {

			public MapTool$MySettingsPanel$MapMappingTableModel(MapTool$MySettingsPanel settingsPanel, List<MapTool$MapConfiguration$MapMapping> source) {
				// The row list is sized to the source list and then filled with one clone per
				// mapping, keeping the same order. A null source list throws here.
				super(new ArrayList(source.size()));
				for (MapTool$MapConfiguration$MapMapping mapping : source) {
					rows.add(mapping.clone());
				}
			}

			@Override
            public int getColumnCount() {
				return 2;
			}

			@Override
            public Object getValueAt(int rowIndex, int columnIndex) {
				MapTool$MapConfiguration$MapMapping mapping = (MapTool$MapConfiguration$MapMapping) rows.get(rowIndex);
				switch (columnIndex) {
				case 0:
					return mapping.getSourceLocation();
				case 1:
					return mapping.getDestLocation();
				}
				// Any other column index gives null rather than an exception.
				return null;
			}

			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
            public Class getColumnClass(int columnIndex) {
				switch (columnIndex) {
				case 0:
				case 1:
					return String.class;
				}
				return null;
			}

			@Override
            public String getColumnName(int column) {
				switch (column) {
				case 0:
					return "From";
				case 1:
					return "To";
				}
				return null;
			}

			@Override
			public MapTool$MapConfiguration$MapMapping newRow() {
				return new MapTool$MapConfiguration$MapMapping();
			}

		}
