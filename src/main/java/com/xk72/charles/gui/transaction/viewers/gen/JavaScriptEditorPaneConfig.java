package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.transaction.viewers.ViewerContainer;

import javax.swing.JEditorPane;
import javax.swing.text.PlainDocument;

import jsyntaxpane.DefaultSyntaxKit;

public final class JavaScriptEditorPaneConfig extends ViewerContainer
{
	protected final void configureEditor(JEditorPane editorPane)
	{
	}
	
	/**
	 * The syntax kit must be set up before setContentType, so the text/javascript kit is
	 * registered when the type is applied. Tabs are shown 2 columns wide.
	 */
	protected final void prepareEditor(JEditorPane editorPane)
	{
		String contentType = "text/javascript";
		
		DefaultSyntaxKit.initKit();
		// the line numbers are the viewer's own margin; the kit's ruler needs a scroll pane the pane is not in yet
		DefaultSyntaxKit.getConfig(DefaultSyntaxKit.class).put(DefaultSyntaxKit.CONFIG_COMPONENTS, "jsyntaxpane.components.PairsMarker");
		editorPane.getDocument().putProperty(PlainDocument.tabSizeAttribute, new Integer(2));
		editorPane.setContentType(contentType);
	}
}
