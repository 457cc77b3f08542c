/*
 * Sets up the HTML viewer's editor pane: configureEditor applies the shared XML editor setup and
 * prepareEditor syncs the pane's line wrapping.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.TextAreaUtils;
import com.xk72.charles.gui.transaction.viewers.ViewerContainer;

import javax.swing.JEditorPane;

public final class HtmlEditorPaneConfig extends ViewerContainer
{
	protected final void configureEditor(JEditorPane editorPane)
	{
		TextAreaUtils.configureXmlEditor(editorPane);
	}

	protected final void prepareEditor(JEditorPane editorPane)
	{
		TextAreaUtils.syncLineWrap(editorPane);
	}
}
