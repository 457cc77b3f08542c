/*
 * Overview for a Path: it adds Host, Path and Notes rows to the root of the tree table. When nodes
 * are set, it fills these rows from the first node, read as a Path. For an https host, the Notes
 * row says whether SslProxyingTool has that host's location selected. A null node array blanks all
 * three rows, and in both cases the nodes are then passed on to the base class.
 */
package com.xk72.charles.gui.transaction.general;

import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.tools.SslProxyingTool;

public final class OverviewPanel extends TreeTablePanelBase {
	private DefaultTreeTableNode hostNode;
	private DefaultTreeTableNode pathNode;
	private DefaultTreeTableNode notesNode;

	protected final void addNodes() {
		hostNode = new DefaultTreeTableNode("Host");
		pathNode = new DefaultTreeTableNode("Path");
		notesNode = new DefaultTreeTableNode("Notes");
		root.add(hostNode);
		root.add(pathNode);
		root.add(notesNode);
		// The three rows are added to root before super.addNodes is called.
		super.addNodes();
	}

	public final void setNodes(final ModelNode[] nodes) {
		if(nodes != null) {
			// Only the first element is read, and it must be a Path.
			final Path path = (Path) nodes[0];
			final Host host = path.getHost();
			hostNode.setValue(host);
			pathNode.setValue(path.getFullPathName());

			// The note is filled only when the host exists and its protocol equals "https"
			// exactly; with no host, or any other protocol, the note is set to an empty string.
			if (host != null && host.getProtocol() != null && host.getProtocol().equals("https")) {
				SslProxyingTool tool = new SslProxyingTool();
				if (tool.isSelectedLocation(host.toLocation())) {
					notesNode.setValue("SSL Proxying enabled for this host");
				} else {
					notesNode.setValue("SSL Proxying not enabled for this host: enable in Proxy Settings, SSL locations");
				}
			} else {
				notesNode.setValue("");
			}
		} else {
			hostNode.setValue("");
			pathNode.setValue("");
			notesNode.setValue("");
		}
		// The base class gets the same array, whether it is null or not.
		super.setNodes(nodes);
	}
}
