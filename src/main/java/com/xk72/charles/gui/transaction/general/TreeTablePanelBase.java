/*
 * Summarises many transactions at once. setNodes builds a TransactionStatistics over the given
 * nodes, writes counts, timing, min/max/avg durations and sizes, and speed into a fixed tree of
 * rows, and then fires a structure change. The constructor adds the two columns and then calls the
 * overridable addNodes, which creates the rows. Any figure that divides by a count is shown only
 * when that count is above zero; otherwise a dash is shown.
 */
package com.xk72.charles.gui.transaction.general;

import com.xk72.charles.gui.lib.PercentFormatter;
import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.lib.treetable.TreeTableModel2;
import com.xk72.charles.gui.transaction.lib.TransactionStatistics;
import com.xk72.charles.model.ModelNode;

import java.util.Date;

/**
 * Tree table of statistics over every transaction under the viewed nodes: request counts, timing,
 * durations, sizes and speeds. Subclasses add their own rows in addNodes before calling super.
 */
public class TreeTablePanelBase extends TransactionDetailBase {
  /**
   * Protected so subclasses can attach their own rows in addNodes.
   */
  protected DefaultTreeTableNode root = new DefaultTreeTableNode();
  private TreeTableModel treeModel = new TreeTableModel(root);
  private DefaultTreeTableNode requestsNode;
  private DefaultTreeTableNode completedNode;
  private DefaultTreeTableNode incompleteNode;
  private DefaultTreeTableNode failedNode;
  private DefaultTreeTableNode timingNode;
  private DefaultTreeTableNode startNode;
  private DefaultTreeTableNode endNode;
  private DefaultTreeTableNode timespanNode;
  private DefaultTreeTableNode durationNode;
  private DefaultTreeTableNode requestSizeNode;
  private DefaultTreeTableNode responseSizeNode;
  private DefaultTreeTableNode speedNode;

  /**
   * Columns must exist before addNodes runs, and subclasses' overrides run here before their own
   * fields are initialised.
   */
  public TreeTablePanelBase() {
    treeModel.addColumn("Name");
    treeModel.addColumn("Value", String.class);

    addNodes();
  }

  /**
   * setNodes writes to every field assigned here, so an override that skips super leaves them
   * null.
   */
  protected void addNodes() {
    root.add(requestsNode = new DefaultTreeTableNode("Requests"));
    requestsNode.add(completedNode = new DefaultTreeTableNode("Completed"));
    requestsNode.add(incompleteNode = new DefaultTreeTableNode("Incomplete"));
    requestsNode.add(failedNode = new DefaultTreeTableNode("Failed"));
    root.add(timingNode = new DefaultTreeTableNode("Timing"));
    timingNode.add(startNode = new DefaultTreeTableNode("Start"));
    timingNode.add(endNode = new DefaultTreeTableNode("End"));
    timingNode.add(timespanNode = new DefaultTreeTableNode("Timespan"));
    root.add(durationNode = createMinMaxNode("Duration"));
    root.add(requestSizeNode = createMinMaxNode("Request Size"));
    root.add(responseSizeNode = createMinMaxNode("Response Size"));
    root.add(speedNode = new DefaultTreeTableNode("Speed"));
  }

  /**
   * The child order here fixes the indexes used by setMinMax.
   */
  private static DefaultTreeTableNode createMinMaxNode(String name) {
    DefaultTreeTableNode node = new DefaultTreeTableNode(name);
    node.add(new DefaultTreeTableNode("Min"));
    node.add(new DefaultTreeTableNode("Max"));
    node.add(new DefaultTreeTableNode("Avg"));
    return node;
  }

  /**
   * The total goes on the group row itself, and its three children take Min, Max and Avg by
   * position.
   */
  private static void setMinMax(DefaultTreeTableNode node, Object total, Object min, Object max, Object avg) {
    node.setValue(total);
    ((DefaultTreeTableNode) node.getChildAt(0)).setValue(min);
    ((DefaultTreeTableNode) node.getChildAt(1)).setValue(max);
    ((DefaultTreeTableNode) node.getChildAt(2)).setValue(avg);
  }

  public final TreeTableModel2 createTreeTableModel() {
    return treeModel;
  }

  /**
   * Null nodes give empty statistics, which resets the view.
   */
  public void setNodes(ModelNode[] nodes) {
    TransactionStatistics stats = nodes != null ? new TransactionStatistics(nodes) : new TransactionStatistics();
    int count = stats.getCount();
    int completed = stats.getCompletedCount();

    // The Requests row holds the total count, and its children split it into completed, incomplete
    // and failed.
    requestsNode.setValue(new Integer(count));
    completedNode.setValue(new Integer(completed));
    incompleteNode.setValue(new Integer(stats.getOtherCount()));
    failedNode.setValue(new Integer(stats.getSpecialCount()));

    // Start time, end, timespan and request sizes are filled only when at least one transaction
    // was counted, which also keeps the average below from dividing by zero.
    if (count > 0) {
      startNode.setValue(formatTime(new Date(stats.getFirstStartTime())));
      // A last end time of zero shows a dash for both End and Timespan.
      endNode.setValue(stats.getLastEndTime() != 0L ? formatTime(new Date(stats.getLastEndTime())) : "-");
      timespanNode.setValue(stats.getLastEndTime() != 0L ? PercentFormatter.formatDuration(stats.getLastEndTime() - stats.getFirstStartTime()) : "-");
      // The average uses integer division, e.g. 1000 request bytes over 3 transactions shows 333
      // bytes.
      setMinMax(requestSizeNode, formatter.formatBytes(stats.getTotalRequestSize()), formatter.formatBytes(stats.getMinRequestSize()),
          formatter.formatBytes(stats.getMaxRequestSize()), formatter.formatBytes(stats.getTotalRequestSize() / count));
    } else {
      startNode.setValue("-");
      endNode.setValue("-");
      timespanNode.setValue("-");
      setMinMax(requestSizeNode, "-", "-", "-", "-");
    }

    // Durations, response sizes and speed use completed transactions only, and their averages
    // divide by completed, e.g. 900 ms total over 3 gives 300 ms.
    if (completed > 0) {
      setMinMax(durationNode, PercentFormatter.formatDuration(stats.getTotalDuration()), PercentFormatter.formatDuration(stats.getMinDuration()),
          PercentFormatter.formatDuration(stats.getMaxDuration()), PercentFormatter.formatDuration(stats.getTotalDuration() / completed));
      setMinMax(responseSizeNode, formatter.formatBytes(stats.getCompletedResponseSize()), formatter.formatBytes(stats.getMinResponseSize()),
          formatter.formatBytes(stats.getMaxResponseSize()), formatter.formatBytes(stats.getCompletedResponseSize() / completed));
      // Speed is completed response bytes over summed durations, not over the wall-clock timespan.
      speedNode.setValue(formatter.formatTransferRate(stats.getCompletedResponseSize(), stats.getTotalDuration()));
    } else {
      setMinMax(durationNode, "-", "-", "-", "-");
      setMinMax(responseSizeNode, "-", "-", "-", "-");
      speedNode.setValue("-");
    }

    treeModel.fireStructureChanged();
  }

  /**
   * Resets every row to the empty statistics.
   */
  public void refresh() {
    setNodes(null);
  }
}
