package com.xk72.charles.gui.lib.treetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * A tree table over DefaultTreeTableNodes, as the viewers build them: the table's rows are the
 * tree's visible rows, column 0 is the node and the other columns its values.
 */
public class JTreeTableTest {
	@Test
	public void rowsFollowTheTree() {
		DefaultTreeTableNode root = new DefaultTreeTableNode("Root");
		DefaultTreeTableNode cookie = new DefaultTreeTableNode("session", new String[] { "abc", "x" });
		DefaultTreeTableNode domain = new DefaultTreeTableNode("Domain", "example.com");
		cookie.add(domain);
		root.add(cookie);
		TreeTableModel model = new TreeTableModel(root);
		model.addColumn("Name");
		model.addColumn("Value");
		model.addColumn("Other");

		JTreeTable table = new JTreeTable(model);
		table.getTree().setRootVisible(false);
		table.getTree().expandRow(0);

		assertEquals(2, table.getRowCount());
		assertSame(cookie, table.getValueAt(0, 0));
		assertEquals("abc", table.getValueAt(0, 1));
		assertEquals("x", table.getValueAt(0, 2));
		assertSame(domain, table.nodeForRow(1));
		assertEquals("example.com", table.getValueAt(1, 1));
		assertEquals(null, table.getValueAt(1, 2));
		assertSame(TreeTableModel2.class, table.getColumnClass(0));

		// a selected table row selects the tree row
		table.setRowSelectionInterval(1, 1);
		assertSame(domain, table.getTree().getSelectionPath().getLastPathComponent());

		// a structure change from the model reaches the table's rows
		root.remove(0);
		model.fireStructureChanged();
		assertEquals(0, table.getRowCount());
	}
}
