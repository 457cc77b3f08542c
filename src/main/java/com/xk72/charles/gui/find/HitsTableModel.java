/*
 * Serves a list of SearchHit objects as four columns: row number, node text, hit location, and the
 * start time when the node is timed. setHits replaces the list and notifies the table. Column -1
 * returns the hit itself, which ResultsMouseListener uses to find what to select.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.model.Timed;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class HitsTableModel extends AbstractTableModel {
    private List hits;
    /**
     * One formatter is shared by every instance.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss.SSS");

    public HitsTableModel() {
        this.hits = new ArrayList();
    }
    
    public HitsTableModel(List hits) {
        // Stores the caller's list itself, not a copy.
        this.hits = hits;
    }

    /**
     * FindResultsDialog sorts the list before passing it, so rows follow the order of
     * HitComparator.
     */
    public void setHits(List hits) {
        this.hits = hits;
        fireTableDataChanged();
    }

    public int getRowCount() {
        return hits.size();
    }

    public int getColumnCount() {
        return 4;
    }

    public Class getColumnClass(int column) {
        switch (column) {
            case 0:
                return Integer.class;
            case 1:
                return String.class;
            case 2:
                return String.class;
            case 3:
                return String.class;
            default:
                return null;
        }
    }

    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return "#";
            case 1:
                return "URL";
            case 2:
                return "Where";
            case 3:
                return "Time";
            default:
                return null;
        }
    }

    public Object getValueAt(int row, int column) {
        SearchHit hit = (SearchHit) hits.get(row);
        switch (column) {
            case -1:
                return hit;
            case 0:
                // The number is the 1-based position in the model's list, so row 0 shows 1.
                return new Integer(row + 1);
            case 1:
                return hit.getNode().toString();
            case 2:
                return hit.toString();
            case 3:
                if (hit.getNode() instanceof Timed) {
                    // The start time is read as milliseconds since the epoch, as Date expects.
                    return dateFormat.format(new Date(((Timed) hit.getNode()).getStartTime()));
                } else {
                    return "-";
                }
            default:
                return null;
        }
    }
}
