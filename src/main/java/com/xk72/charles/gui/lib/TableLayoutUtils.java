/*
 * Builds a bottom-tabbed chart view over transaction nodes and holds static helpers for styling
 * tables and sizing their columns. The NodeSelector constructor creates four tables (Timeline,
 * Sizes, Duration and Types), each bound to its own model held in a public field. setNodes pushes
 * the same node array into all four models, and the ModelNodeView methods expose the tab pane as
 * the view. The width helpers work from renderers' preferred widths and from the table's current
 * width, which is 0 until the table has been laid out.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.SwingUtils;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.session.list.NodeSelector;
import com.xk72.charles.gui.transaction.ModelNodeView;
import com.xk72.charles.gui.transaction.chart.ChartDurationTableModel;
import com.xk72.charles.gui.transaction.chart.ChartJTable;
import com.xk72.charles.gui.transaction.chart.ChartSizeTableModel;
import com.xk72.charles.gui.transaction.chart.ChartTimelineTableModel;
import com.xk72.charles.gui.transaction.chart.ChartTypeTableModel;
import com.xk72.charles.gui.transaction.chart.DefaultChartTableCellRenderer;
import com.xk72.charles.gui.transaction.chart.MimeTypeTableCellRenderer;
import com.xk72.charles.gui.transaction.lib.TransactionFileNameTableCellRenderer;
import com.xk72.charles.gui.transaction.lib.TransactionTableMouseListener;
import com.xk72.charles.model.ModelNode;

import java.awt.Component;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class TableLayoutUtils implements ModelNodeView {

    /**
     * Each rebuild method replaces the matching model. setNodes reads these fields, so it feeds
     * whichever table was built last.
     */
    public ChartTimelineTableModel timelineModel;
    public ChartSizeTableModel sizeModel;
    public ChartDurationTableModel durationModel;
    public ChartTypeTableModel typeModel;
    public javax.swing.JTabbedPane tabs;
    /**
     * Handed to the transaction mouse listeners of the Timeline, Sizes and Duration tables.
     */
    public NodeSelector session;

    /**
     * Leaves every field null. Until tabs and the models are assigned through the public fields,
     * setNodes and the rebuild methods throw NullPointerException, and getComponent returns null.
     */
    public TableLayoutUtils() {
    }

    public TableLayoutUtils(NodeSelector session) {

        super();

        this.session = session;

        tabs = new JTabbedPane(JTabbedPane.BOTTOM);
        // Lets code that holds only the tab pane read this object back through the client
        // property.
        tabs.putClientProperty("myClientProperty", this);
        SwingUtils.styleTabbedPane(tabs);

        TableLayoutUtils.this.timelineModel = new ChartTimelineTableModel();
        // Renderers are set by view index, so they bind to whatever columns sit at positions 1 and
        // 2 when the table is created.
        JTable table = new ChartJTable.ThreeCol(timelineModel, "ChartPanel.TIMELINE_TABLE_COLUMN_STATES");
        table.getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
        table.getColumnModel().getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer());
        styleTable(table, true);
        table.addMouseListener(new TransactionTableMouseListener(table, TableLayoutUtils.this.session));
        TableLayoutUtils.this.tabs.add(new javax.swing.JScrollPane(table), "Timeline");

        TableLayoutUtils.this.sizeModel = new ChartSizeTableModel();
        table = new ChartJTable.ThreeCol(sizeModel, "ChartPanel.SIZE_TABLE_COLUMN_STATES");
        table.getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
        table.getColumnModel().getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer(50));
        styleTable(table, true);
        table.addMouseListener(new TransactionTableMouseListener(table, TableLayoutUtils.this.session));
        TableLayoutUtils.this.tabs.add(new javax.swing.JScrollPane(table), "Sizes");

        TableLayoutUtils.this.durationModel = new ChartDurationTableModel();
        table = new ChartJTable.ThreeCol(durationModel, "ChartPanel.DURATION_TABLE_COLUMN_STATES");
        table.getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
        table.getColumnModel().getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer());
        styleTable(table, true);
        table.addMouseListener(new TransactionTableMouseListener(table, TableLayoutUtils.this.session));
        TableLayoutUtils.this.tabs.add(new javax.swing.JScrollPane(table), "Duration");

        TableLayoutUtils.this.typeModel = new ChartTypeTableModel();
        // The Types table has two columns, with a MIME type renderer on column 0. Unlike the other
        // three tables, it gets no TransactionTableMouseListener.
        table = new ChartJTable.TwoCol(typeModel, "ChartPanel.TYPE_TABLE_COLUMN_STATES");
        table.getColumnModel().getColumn(0).setCellRenderer(new MimeTypeTableCellRenderer());
        table.getColumnModel().getColumn(1).setCellRenderer(new DefaultChartTableCellRenderer(70));
        styleTable(table, true);
        TableLayoutUtils.this.tabs.add(new javax.swing.JScrollPane(table), "Types");

    }

    public static void styleTable(JTable table) {
        styleTable(table, true);
    }

    /**
     * For a JTreeTable this also styles the embedded tree, records the table in a client property
     * on that tree, and attaches a TreePopupListener. Each call adds another listener, so a tree
     * table should be styled only once.
     */
    public static void styleTable(JTable table, boolean stripes) {

        if (stripes) {
            // A look-and-feel client property asking for striped rows. Look and feels that don't
            // read it simply ignore it.
            table.putClientProperty("Quaqua.Table.style", "striped");
            table.setShowVerticalLines(true);
        }

        table.setFont(TextAreaUtils.getUiFont("Table"));
        if (table instanceof JTreeTable) {
            JTree t = ((JTreeTable) table).getTree();
            t.setFont(TextAreaUtils.getUiFont("Tree"));

            if (stripes) {
                t.putClientProperty("Quaqua.Tree.style", "striped");
            }

            ((JTreeTable) table).getTree().putClientProperty("Quaqua.Component.cellRendererFor", table);

            // The listener is registered on the tree, but the popup menu it shows is placed on the
            // table.
            t.addMouseListener(new TreePopupListener(t, table));
        }

    }

    /**
     * This is a standard JTable client property. With it set, an edit in progress is stopped when
     * the table loses focus instead of staying open.
     */
    public static void setTerminateEditOnFocusLost(JTable table) {
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    }

    /**
     * Returns the largest preferred width among the header and every row's rendered value, with no
     * padding. The index is used for both the view column model and the table model, so the two
     * must line up. Cells are measured with the default renderer for the column's class, not one
     * set on the column. Example: a header of 40 and rows of 30 and 55 give 55.
     */
    public static int getColumnContentWidth(JTable tableModel, int column) {
        TableModel model = tableModel.getModel();
        int headerWidth = 0;

        if (tableModel.getTableHeader() != null) {
            TableCellRenderer headerRenderer = tableModel.getTableHeader().getDefaultRenderer();
            Component headerComp = headerRenderer.getTableCellRendererComponent(
                    tableModel, tableModel.getColumnModel().getColumn(column).
                            getHeaderValue(), false, false, 0, 0);
            headerWidth = headerComp.getPreferredSize().width;
        }

        TableCellRenderer tableCellRenderer = tableModel.getDefaultRenderer(model.getColumnClass(column));
        int width = headerWidth;
        int numberOfRows = tableModel.getRowCount();

        if (numberOfRows > 0) {
            for (int r = 0; r < numberOfRows; ++r) {
                Component c = tableCellRenderer.getTableCellRendererComponent(
                        tableModel, model.getValueAt(r, column), false, false, r, column);

                int w = c.getPreferredSize().width;

                if (w > width) {
                    width = w;
                }
            }
        } else {
            // An empty table still renders a null value at row 0, so the result reflects the
            // renderer's minimum width.
            Component c = tableCellRenderer.getTableCellRendererComponent(
                    tableModel, null, false, false, 0, column);

            int w = c.getPreferredSize().width;

            if (w > width) {
                width = w;
            }
        }

        return width;
    }

    public static void setColumnWidth(JTable tableModel, int column, int width) {
        TableColumn col = tableModel.getColumnModel().getColumn(column);

        col.setPreferredWidth(width);
    }

    /**
     * Set the table column width to fit the header and the given value only
     */
    public static int fitColumnToValue(JTable tableModel, int column, int uNu, Object value, boolean isEditor) {
        // Unlike getColumnContentWidth, this requires a non-null table header and uses the
        // renderer the table reports for row 0, which may be one set on the column. Example: a
        // header of 60 and a value 72 wide give 72 + 5 = 77, which becomes both the preferred
        // width and the return value.
        TableCellRenderer headerRenderer = tableModel.getTableHeader().
                getDefaultRenderer();
        Component headerComp = headerRenderer.
                getTableCellRendererComponent(tableModel, tableModel.
                        getColumnModel().getColumn(column).getHeaderValue(), false,
                        false, 0, 0);
        int headerWidth = headerComp.getPreferredSize().width;
        TableCellRenderer tableCellRenderer = tableModel.getCellRenderer(0, column);
        Component c = tableCellRenderer.
                getTableCellRendererComponent(tableModel, value, false,
                        false, 0, column);

        int w = c.getPreferredSize().width;
        int width = headerWidth;
        if (w > width) {
            width = w;
        }

        width = width + 5;

        setColumnWidth(tableModel, column, width);

        return width;
    }

    /**
     * Sets the preferred width to content width plus padding but returns the unpadded width. For
     * content 80 and padding 10, the column prefers 90 and 80 is returned.
     */
    public static int setColumnWidthWithPadding(JTable tableModel, int column, int padding) {
        int width = getColumnContentWidth(tableModel, column);

        TableColumn col = tableModel.getColumnModel().getColumn(column);

        col.setPreferredWidth(width + padding);

        return width;
    }

    public static void fitColumns(JTable tableModel, int[] columns, int otherColumnPadding) {
        // Every listed column gets a fixed padding of 5 pixels.
        for (int c = 0; c < columns.length; c++) {
            setColumnWidthWithPadding(tableModel, columns[c], 5);
        }
    }

    /*
     * Fix the first column's width to its content width plus 15 pixels
     */
    public static int fixFirstColumnWidth(JTable tableModel, int column, int padding) {
        int width = getColumnContentWidth(tableModel, 0);
        width = width + 15;
        TableColumn col = tableModel.getColumnModel().getColumn(0);

        col.setPreferredWidth(width);
        // Capping the maximum at the same value stops user drags and auto-resize from widening the
        // column past its content.
        col.setMaxWidth(width);

        return width;
    }

    /**
     * Gives the column whatever table width the other columns' preferred widths leave. For a width
     * of 500 and others of 120 and 180, it gets 200. The result is not clamped, so it is zero or
     * negative when the others already fill the table or the table has no width yet.
     */
    public static void fillRemainingWidth(JTable tableModel, int column) {

        int widthOfOtherColumns = 0;
        for (int c = 0; c < tableModel.getColumnCount(); c++) {
            if (c != column) {
                widthOfOtherColumns += tableModel.getColumnModel().getColumn(c).getPreferredWidth();
            }
        }

        int outstandingWidth = tableModel.getWidth() - widthOfOtherColumns;

        TableColumn col = tableModel.getColumnModel().getColumn(column);
        col.setPreferredWidth(outstandingWidth);
    }

    /**
     * Sums the preferred widths of all columns not in the given array.
     *
     * @param tableModel the table
     * @param columns the columns to leave out of the sum
     */
    private static int sumWidthExcluding(
            JTable tableModel,
            int[] columns) {

        // An empty array sums every column. Membership is checked by a linear scan of the array
        // for each column.
        int sum = 0;

        // sum size of columns NOT in columns array
        for (int col = 0; col < tableModel.getColumnCount(); col++) {
            boolean skipColumn = false;
            for (int i = 0; i < columns.length; i++) {
                if (columns[i] == col) {
                    skipColumn = true;
                    break;
                }
            }

            if (!skipColumn) {
                sum += tableModel.getColumnModel().getColumn(col).getPreferredWidth();
            }
        }

        return sum;
    }

    /**
     * A column-widths distribution algorithm which ignores minimum column sizes
     *
     * @param tableModel the table
     * @param columns columns to distribute width to
     * @param weightings a weighting for each column, e.g. percentage
     */
    public static void distributeWidths(
            JTable tableModel,
            int[] columns,
            float[] weightings) {

        // Columns outside the array keep their widths, and the listed columns share what is left.
        // Weightings are not normalised, so they must sum to 1 to fill the table exactly, and
        // rounding can leave a pixel over or short. Example: a width of 600, other columns
        // totalling 200, and weightings of 0.25 and 0.75 give 100 and 300.
        int sum = sumWidthExcluding(tableModel, columns);

        int remainingWidth = tableModel.getWidth() - sum;

        // set widths according to the weightings using the remaining width
        for (int i = 0; i < columns.length; i++) {
            tableModel.getColumnModel().getColumn(columns[i]).setPreferredWidth(
                    Math.round(remainingWidth * weightings[i]));
        }

    }

    /**
     * An algorithm for distributing column widths which redistributes pixels
     * between growing and shrinking columns relative to their current widths
     *
     * @param tableModel the table
     * @param columns columns to distribute width to
     * @param weightings a weighting for each column, e.g. percentage
     */
    public static void distributeWidthsClamped(
            JTable tableModel,
            int[] columns,
            float[] weightings) {

        int sum = sumWidthExcluding(tableModel, columns);

        int sumWidths = tableModel.getWidth() - sum;

        int[] savedColumnWidths = new int[columns.length];
        // save all current widths
        for (int i = 0; i < columns.length; i++) {
            savedColumnWidths[i] = tableModel.getColumnModel().getColumn(columns[i]).getPreferredWidth();
        }
        int[] newColumnWidths = new int[columns.length];
        // set all target column widths
        for (int i = 0; i < columns.length; i++) {
            // Targets are the floored weighted shares of the leftover width and are compared
            // against the saved widths below.
            newColumnWidths[i] = (int) Math.floor(sumWidths * weightings[i]);
        }

        // repeat while some columns need to grow and others to shrink
        boolean columnsChanged = true;
        // Each pass totals the pixels growing columns want (tps) and the pixels shrinking columns
        // give up (tns), and passes repeat only while both totals are non-zero.
        while (columnsChanged) {
            columnsChanged = false;
            // determine the total number of pixels to grow and shrink
            int tns = 0; // total number of pixels to shrink
            int tps = 0; // total number of pixels to grow
            float sumGrowWeightings = 0.0f;
            float sumShrinkWeightings = 0.0f;
            for (int i = 0; i < columns.length; i++) {
                int ndiff = newColumnWidths[i] - savedColumnWidths[i];
                if (ndiff > 0) {
                    // growing
                    sumGrowWeightings += weightings[i];
                    tps += ndiff;
                } else if (ndiff < 0) {
                    // shrinking
                    sumShrinkWeightings += weightings[i];
                    tns += -ndiff;
                }
            }
            // Growing columns get their saved width plus a weighted share of tps minus min(tns,
            // tps). Each shrinking column's target rises by its weighted share of min(tns, tps).
            // Example: saved widths 100, 80 and 200, a leftover of 400, and weightings 0.5, 0.25
            // and 0.25 give targets 200, 100 and 100. Then tps is 120 and tns is 100, so the
            // growers become 113 and 86 and the shrinker returns to 200. No column now shrinks,
            // and the loop stops.
            if ((tns > 0) && (tps > 0)) {
                columnsChanged = true;
                // we must redistribute some pixels

                int minPixels = Math.min(tns, tps);

                // pixels left for the growing columns after the shared amount
                int growableWidth = tps - minPixels;

                for (int i = 0; i < columns.length; i++) {
                    int ndiff = newColumnWidths[i] - savedColumnWidths[i];
                    if (ndiff > 0) {
                        // growing
                        newColumnWidths[i] = (int) Math.floor(growableWidth
                                * weightings[i] / sumGrowWeightings);
                        newColumnWidths[i] = savedColumnWidths[i] + newColumnWidths[i];

                    } else if (ndiff < 0) {
                        // shrinking
                        newColumnWidths[i] = newColumnWidths[i] + (int) Math.floor(minPixels
                                * weightings[i] / sumShrinkWeightings);
                    }
                }

            }
        }
        
        // set the real widths now
        for (int i=0;i<columns.length;i++){
            // Only the listed columns are written. Their total can fall a few pixels short of the
            // leftover width because every step floors.
            TableColumn col = tableModel.getColumnModel().getColumn(columns[i]);
            
            col.setPreferredWidth(newColumnWidths[i]);
        }
        
        int newWidth = sumWidthExcluding(tableModel, new int[0]);
        
    }

    /**
     * Asks every JTable in the component tree that has an active editor to stop editing; a table
     * without an editor counts as success. The search does not descend into a JTable's own
     * children, and it does not stop at the first refusal, so every table is asked and false is
     * returned if any refused.
     */
    public static boolean stopAllCellEditing(java.awt.Container table) {
        if (table instanceof JTable) {
            if (((JTable) table).getCellEditor() != null) {
                return ((JTable) table).getCellEditor().stopCellEditing();
            } else {
                return true;
            }
        } else {
            boolean ok = true;
            java.awt.Component[] comps = table.getComponents();
            for (int c = 0; c < comps.length; c++) {
                if (comps[c] instanceof java.awt.Container) {
                    if (!stopAllCellEditing((java.awt.Container) comps[c])) {
                        ok = false;
                    }
                }
            }
            return ok;
        }
    }

    /**
     * Creates a fresh model and a table set up as in the constructor, then appends another Types
     * tab. The field now points to the new model, so setNodes feeds only the newest table.
     */
    public final void rebuildTypesTab() {
        typeModel = new ChartTypeTableModel();
        JTable table = new ChartJTable.TwoCol(typeModel, "ChartPanel.TYPE_TABLE_COLUMN_STATES");
        table.getColumnModel().getColumn(0).setCellRenderer(new MimeTypeTableCellRenderer());
        table.getColumnModel().getColumn(1).setCellRenderer(new DefaultChartTableCellRenderer(70));
        styleTable(table, true);
        tabs.add(new javax.swing.JScrollPane(table), "Types");
    }

    /**
     * Follows the same pattern for the Duration tab, binding the transaction mouse listener to
     * session. The Sizes and Timeline methods below do the same for their tabs.
     */
    public final void rebuildDurationTab() {
        durationModel = new ChartDurationTableModel();
        JTable table = new ChartJTable.ThreeCol(durationModel, "ChartPanel.DURATION_TABLE_COLUMN_STATES");
        table.getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
        table.getColumnModel().getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer());
        styleTable(table, true);
        table.addMouseListener(new TransactionTableMouseListener(table, session));
        tabs.add(new javax.swing.JScrollPane(table), "Duration");
    }

    public final void rebuildSizeTab() {
        sizeModel = new ChartSizeTableModel();
        JTable table = new ChartJTable.ThreeCol(sizeModel, "ChartPanel.SIZE_TABLE_COLUMN_STATES");
        table.getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
        table.getColumnModel().getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer(50));
        styleTable(table, true);
        table.addMouseListener(new TransactionTableMouseListener(table, session));
        tabs.add(new javax.swing.JScrollPane(table), "Sizes");
    }

    public final void rebuildTimelineTab() {
        timelineModel = new ChartTimelineTableModel();
        JTable table = new ChartJTable.ThreeCol(timelineModel, "ChartPanel.TIMELINE_TABLE_COLUMN_STATES");
        table.getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
        table.getColumnModel().getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer());
        styleTable(table, true);
        table.addMouseListener(new TransactionTableMouseListener(table, session));
        tabs.add(new javax.swing.JScrollPane(table), "Timeline");
    }

    // <editor-fold defaultstate="collapsed" desc="ModelNodeView implementation">
    public java.awt.Component getComponent() {
        return tabs;
    }

    /**
     * Every model receives the same array; nothing else in this class reads the nodes.
     */
    public void setNodes(ModelNode[] nodes) {
        timelineModel.view(nodes);
        sizeModel.view(nodes);
        durationModel.view(nodes);
        typeModel.view(nodes);
    }

    /**
     * The body is empty, so both refresh and clear, which only delegates here, change nothing.
     */
    public void refresh() {
    }

    public String getTitle() {
        return "Chart";
    }

    public boolean isApplicable() {
        return true;
    }

    /**
     * getView and getComponent both return the tab pane, and showNodes behaves exactly like
     * setNodes.
     */
    public java.awt.Component getView() {
        return getComponent();
    }

    public void showNodes(ModelNode[] nodes) {
        setNodes(nodes);
    }

    public void clear() {
        refresh();
    }

    public boolean canClose() {
        return true;
    }
    // </editor-fold>

}
