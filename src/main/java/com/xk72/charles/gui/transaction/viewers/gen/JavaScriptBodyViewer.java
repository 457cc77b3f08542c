/*
 * Shows a JavaScript body as text in a hosted editor configured by JavaScriptEditorPaneConfig,
 * which sets the jsyntaxpane JavaScript content type. The MIME type is guessed from the headers
 * and the request path.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

public final class JavaScriptBodyViewer extends HostedViewer
{
	public JavaScriptBodyViewer()
	{
		super(new JavaScriptEditorPaneConfig());
	}

	public final String getTitle()
	{
		return "JavaScript";
	}

	public final boolean canView(Transaction transaction, int headerType)
	{
		Fields fields = getHeaders(transaction, headerType);
		if (fields != null)
		{
			String mtype = ContentTypes.guessMimeType(fields, transaction.getPath());
			// Accepts any of three JavaScript MIME types, and only when a body exists.
			return mtype != null
					&& (mtype.equals("application/x-javascript")
							|| mtype.equals("application/javascript") || mtype
							.equals("text/javascript")) && hasBody(transaction, headerType);
		}
		
		return false;
	}

	protected final ViewerResult computeResult(Transaction transaction, int headerType)
	{
		String text = getBodyText(transaction, headerType);
		// A body that yields no text gives a null result instead of an empty editor.
		if(text != null)
		{
			return host.showText(text);
		}

		return null;
	}
}
