/*
 * Single-column table model of host names, holding what each given LocationMatch's copy() returns
 * rather than the caller's objects, and supplying a DefaultLocationMatch for each new row.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.net.Location;
import com.xk72.net.LocationMatch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocationsTableModel extends AbstractRowsTableModel {
    public LocationsTableModel(List rowsIn) {
        // Each element must be a LocationMatch or the cast throws ClassCastException; the list is
        // presized to the input count.
        super(new ArrayList(rowsIn.size()));
        for (Iterator it = rowsIn.iterator(); it.hasNext();)
            rows.add(((LocationMatch) it.next()).copy());
    }

    public int getColumnCount() {
        return 1;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 0:
                LocationMatch lockMatch = (LocationMatch) rows.get(rowIndex);
                Location loc = lockMatch.getLocation();
                // A row whose match has no location yields null for its cell.
                if (loc != null) return loc.toString();
                return null;
            default:
                return null;
        }
    }

    private static Class columnClass;

    public Class getColumnClass(int columnIndex) {
        switch (columnIndex) {
            // location
            case 0:
                // The component type of a String array is String.class; it is cached in a static
                // field after the first call.
                return columnClass == null ? (columnClass = new String[0].getClass().getComponentType()) : columnClass;
            default:
                return null;
        }
    }

    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return "Host Name";
            default:
                return null;
        }
    }

    public LocationMatch newRow() {
        return new DefaultLocationMatch();
    }
}
