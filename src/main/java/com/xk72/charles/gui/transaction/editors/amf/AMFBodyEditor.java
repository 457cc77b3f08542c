/*
 * Decodes an AMF body into an editable tree table and serializes the edited message back into the
 * transaction. computeResult deserializes the body stream into amfMessage and wraps it in an
 * AMFNodeEditModel, whose setValue changes the decoded objects as cells are edited. save first
 * stops any cell editing in progress, then encodes that same amfMessage and sets it as the body.
 * Data that is not AMF, or any other failure, becomes a message or error result and leaves
 * amfMessage null, so a later save writes nothing.
 */
package com.xk72.charles.gui.transaction.editors.amf;

import com.xk72.amf.AMFDecoder;
import com.xk72.amf.AMFEncoder;
import com.xk72.amf.AMFStream;
import com.xk72.amf.NotAMFException;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.AutoExpandTreeListener;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel2;
import com.xk72.charles.gui.transaction.viewers.amf.AMFViewerBase;
import com.xk72.charles.gui.transaction.viewers.amf.ReferenceClickListener;
import com.xk72.charles.gui.transaction.viewers.lib.PropertyNode;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.model.Transaction;

import java.io.IOException;
import java.io.InputStream;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTextField;

public final class AMFBodyEditor extends AMFViewerBase
{
  private JTreeTable treeTable;
  private Transaction transaction;
  private int index;
  private AMFStream amfMessage;

  public final String getTitle()
  {
    return "AMF";
  }

  public final ViewerResult computeResult(final Transaction transaction, final int index)
  {
    this.transaction = transaction;
    this.index = index;
    // Reset so that a missing body or a failed decode cannot make save write an earlier
    // transaction's message into this one.
    amfMessage = null;

    final InputStream body;
    if ((body = getBodyStream(transaction, index)) != null)
    {
      // deserialize
      try
      {
        amfMessage = new AMFDecoder().deserialize(body);
        final AMFNodeEditModel model = new AMFNodeEditModel(new PropertyNode("AMF Message", amfMessage));

        treeTable = new JTreeTable(model)
        {
          // Columns 0 and 1 are sized to their content plus 5 of padding, and column 2 takes the
          // remaining width; this is done before the default layout runs.
          public void doLayout()
          {
            TableLayoutUtils.setColumnWidthWithPadding(this, 0, 5);
            TableLayoutUtils.setColumnWidthWithPadding(this, 1, 5);
            TableLayoutUtils.fillRemainingWidth(this, 2);
            super.doLayout();
          }
        };
        treeTable.getTree().addTreeExpansionListener(new AutoExpandTreeListener());
        treeTable.setDefaultEditor(TreeTableModel2.class, new DefaultCellEditor(new JTextField()));
        // These labels are the exact strings that AMFNodeEditModel.setValue compares for column 1,
        // so renaming one here would leave that type unreachable.
        final JComboBox typeCombo = new JComboBox(new Object[]{"Boolean", "Number", "String", "Date", "Null", "Undefined"});
        treeTable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(typeCombo));

        treeTable.getTree().expandRow(2);
        // The loop walks down from the last row, so each expansion only inserts rows below i and
        // rows 3 to i-1 keep their indexes. The row count is read once, so rows that expansion
        // adds beyond it are reached only through the i + 3 call.
        for (int i = treeTable.getTree().getRowCount() - 1; i >= 3; i--)
        {
          treeTable.getTree().expandRow(i);
          treeTable.getTree().expandRow(i + 3);
        }

        // The listener gets the same model that backs the table.
        treeTable.addMouseListener(new ReferenceClickListener(model));
        treeTable.getTree().setCellRenderer(new CharlesTreeCellRenderer());

        TableLayoutUtils.styleTable(treeTable);

        return new ViewerResult(treeTable);
      }
      catch (NotAMFException nae)
      {
        // This catch sits before the Throwable catch, so non-AMF data gets a readable message
        // instead of an error result.
        return messageResult("The data is not valid AMF. Please check the Text view to see if it contains unexpected data.");
      }
      catch (Throwable t)
      {
        return errorResult(transaction, t);
      }
    }
    // A null result means there was no body to show.
    return null;
  }

  public final boolean save()
  {
    if (!super.save())
    {
      return false;
    }
    // Pending cell edits are ended first so that the last value typed reaches the model before
    // serialization.
    TableLayoutUtils.stopAllCellEditing(treeTable);
    // Nothing is written when no message was decoded, whether because there was no body or because
    // decoding failed.
    if (transaction != null && amfMessage != null)
    {
      final AMFEncoder serializer = new AMFEncoder();
      try
      {
        final byte[] ser = serializer.serialize(amfMessage);
        setBody(transaction, index, ser);
      }
      catch (IOException ioe)
      {
        CharlesContext.getInstance().error("Failed to serialize AMF tree: " + ioe.getMessage());
        ioe.printStackTrace();
        // The failure is reported and save returns false, and the body is left as it was.
        return false;
      }
    }
    return true;
  }
}
