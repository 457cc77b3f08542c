/*
 * Shows an HTML body as text in the hosted editor set up by HtmlEditorPaneConfig. The viewer is
 * offered only when the guessed MIME type is exactly text/html and a body exists.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

public final class HtmlBodyViewer extends HostedViewer 
{
	public HtmlBodyViewer()
	{
		super(new HtmlEditorPaneConfig());
	}

	public final String getTitle()
	{
		return "HTML";
	}

	protected final ViewerResult computeResult(Transaction transaction, int headerType)
	{
		String text = getBodyText(transaction, headerType);
		return host.showText(text);
	}

	public final boolean canView(Transaction transaction, int type)
	{
		Fields headers = getHeaders(transaction, type);
		if (headers != null)
		{
			// The MIME type is guessed from the headers together with the request path.
			String mtype = ContentTypes.guessMimeType(headers, transaction.getPath());
			return mtype != null && mtype.equals("text/html") && hasBody(transaction, type);
		}
		
		return false;
	}
}
