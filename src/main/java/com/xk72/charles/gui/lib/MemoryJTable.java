/*
 * Keeps columnStates, a map from model column index to width, and persists it under the table's
 * key as "modelIndex:width" pairs in view order. restoreColumnStates runs on construction and
 * whenever columns are rebuilt from the model: it hooks a width listener to each column, then
 * reorders and sizes the columns from the saved string. While columnStates is null, doLayout calls
 * the layoutColumns hook. Header, column model and per-column width listeners are installed, each
 * given the table itself.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Table that remembers the user's column order and widths under a key, in the user interface
 * configuration. Until the user sizes a column, layoutColumns() lays the columns out; a double
 * click on the header forgets the saved layout.
 */
public class MemoryJTable extends JTable {
    private String key;
    /**
     * Set only while restoreColumnStates moves columns into the saved order.
     */
    boolean movingColumns;
    boolean resizingColumns;
    /**
     * Model index to width; null means no layout is saved or in use, which is what lets doLayout
     * call layoutColumns.
     */
    Map columnStates;
    /**
     * Stops doLayout from calling layoutColumns again if the hook itself triggers a layout.
     */
    private boolean layingOutColumns;

    public MemoryJTable(String key) {
        super();
        this.key = key;
        restoreColumnStates();
    }

    public MemoryJTable(TableModel model, String key) {
        super(model);
        this.key = key;
        restoreColumnStates();
    }

    /**
     * Hook to size the columns while the user has not sized them.
     */
    protected void layoutColumns() {
    }

    public void doLayout() {
        if (columnStates == null && !layingOutColumns) {
            layingOutColumns = true;
            try {
                layoutColumns();
            } finally {
                layingOutColumns = false;
            }
        }
        super.doLayout();
    }

    public void createDefaultColumnsFromModel() {
        super.createDefaultColumnsFromModel();
        // JTable's own constructor builds the columns before this constructor assigns key, so that
        // first call skips restoring and the constructor does it afterwards.
        if (key != null) {
            restoreColumnStates();
        }
    }

    public void setTableHeader(JTableHeader tableHeader) {
        super.setTableHeader(tableHeader);
        if (tableHeader != null) {
            tableHeader.addMouseListener(new MemoryJTableHeaderMouseListener(this));
        }
    }

    public void setColumnModel(TableColumnModel columnModel) {
        super.setColumnModel(columnModel);
        // Added to every column model set, including the default one JTable's constructor creates.
        columnModel.addColumnModelListener(new MemoryJTableColumnModelListener(this));
    }

    /**
     * Snapshots the current width of each column, keyed by model index.
     */
    void initColumnStates() {
        columnStates = new HashMap();
        TableColumnModel cm = getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); i++) {
            TableColumn column = cm.getColumn(i);
            columnStates.put(Integer.valueOf(column.getModelIndex()), Integer.valueOf(column.getWidth()));
        }
    }

    void saveColumnWidth(TableColumn column) {
        // columnStates must already exist here; the one column's width is recorded and the whole
        // layout written out at once.
        columnStates.put(Integer.valueOf(column.getModelIndex()), Integer.valueOf(column.getWidth()));
        saveColumnStates();
    }

    /**
     * Saves "modelIndex:width" for each column in view order.
     */
    void saveColumnStates() {
        UserInterfaceConfiguration config = getConfiguration();
        if (config == null || key == null) {
            return;
        }
        // The first save after a reset takes the current widths as the starting map.
        if (columnStates == null) {
            initColumnStates();
        }
        StringBuffer buf = new StringBuffer();
        TableColumnModel cm = getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); i++) {
            TableColumn column = cm.getColumn(i);
            Integer width = (Integer) columnStates.get(Integer.valueOf(column.getModelIndex()));
            if (i > 0) buf.append(',');
            // Columns shown as model 2 at 120 px then model 0 at 80 px give "2:120,0:80"; a column
            // missing from the map falls back to its current width.
            buf.append(column.getModelIndex()).append(':').append(width != null ? width.intValue() : column.getWidth());
        }
        config.setProperty(key, buf.toString());
    }

    /**
     * Forgets the saved layout, so layoutColumns() sizes the columns again.
     */
    void resetColumnStates() {
        columnStates = null;
        UserInterfaceConfiguration config = getConfiguration();
        if (config != null && key != null) {
            // With the stored string gone, the next restore finds nothing and leaves sizing to
            // layoutColumns.
            config.getProperties().remove(key);
        }
        // The relayout now calls layoutColumns, since columnStates is null.
        resizeAndRepaint();
    }

    private void restoreColumnStates() {
        // Each current column gets a width listener before anything else, even when nothing is
        // restored.
        for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
            TableColumn column = getColumnModel().getColumn(i);
            column.addPropertyChangeListener(new MemoryJTableColumnWidthListener(this, column));
        }
        // Starts unsized; it stays null on each early return below, so layoutColumns keeps
        // control.
        columnStates = null;
        UserInterfaceConfiguration config = getConfiguration();
        Object saved = config != null ? config.getProperty(key) : null;
        if (saved == null) {
            return;
        }
        List order = new ArrayList();
        Map widths = new HashMap();
        // A token without ':' makes indexOf give -1 so substring throws, and a non-number throws
        // too; either drops the whole saved string.
        for (StringTokenizer st = new StringTokenizer(saved.toString(), ","); st.hasMoreTokens();) {
            String token = st.nextToken();
            int colon = token.indexOf(':');
            try {
                Integer modelIndex = Integer.valueOf(token.substring(0, colon));
                order.add(modelIndex);
                widths.put(modelIndex, Integer.valueOf(token.substring(colon + 1)));
            } catch (RuntimeException e) {
                return;
            }
        }
        TableColumnModel cm = getColumnModel();
        // A saved layout for a different column count, e.g. 4 pairs for 5 columns, is dropped
        // whole.
        if (order.size() != cm.getColumnCount()) {
            return;
        }
        movingColumns = true;
        try {
            // For each target slot it searches only the columns not yet placed and moves the match
            // left into that slot. E.g. saved order 2,0,1 with view 0,1,2: slot 0 finds model 2 at
            // position 2 and moves it to 0, giving 2,0,1, and the rest already match.
            for (int to = 0; to < order.size(); to++) {
                int modelIndex = ((Integer) order.get(to)).intValue();
                for (int from = to; from < cm.getColumnCount(); from++) {
                    if (cm.getColumn(from).getModelIndex() == modelIndex) {
                        if (from != to) cm.moveColumn(from, to);
                        break;
                    }
                }
            }
        } finally {
            movingColumns = false;
        }
        for (int i = 0; i < cm.getColumnCount(); i++) {
            TableColumn column = cm.getColumn(i);
            Integer width = (Integer) widths.get(Integer.valueOf(column.getModelIndex()));
            // Sets the preferred width, which the table's layout uses when it sizes the columns.
            if (width != null) column.setPreferredWidth(width.intValue());
        }
        // From here the saved widths are the live map, so layoutColumns is no longer called.
        columnStates = widths;
    }

    private static UserInterfaceConfiguration getConfiguration() {
        CharlesContext ctx = CharlesContext.getInstance();
        if (ctx == null || ctx.getConfiguration() == null) {
            return null;
        }
        return ctx.getConfiguration().getUserInterfaceConfiguration();
    }
}
