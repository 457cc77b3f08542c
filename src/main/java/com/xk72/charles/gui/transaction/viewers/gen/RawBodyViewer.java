/*
 * Shows the header block followed by the decoded body as plain text in a single read-only text
 * area reused across calls.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.ScrollControlledTextArea;
import com.xk72.charles.gui.lib.TextAreaUtils;
import com.xk72.charles.gui.transaction.viewers.lib.AsyncTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.awt.event.MouseListener;

import javax.swing.JTextArea;

public final class RawBodyViewer extends AsyncTransactionViewer
{
	private JTextArea textArea;

	{
		textArea = new ScrollControlledTextArea();
		textArea.setEditable(false);
	
		TextAreaUtils.configureTextArea(textArea);
	}

	public final String getTitle()
	{
		return "Raw";
	}
	
	public final int getPriority()
	{
		return 0;
	}

	public final ViewerResult computeResult(Transaction transaction, int headerType)
	{
		// Headers are appended verbatim, then the body directly after them.
		StringBuffer sb = new StringBuffer();

		Fields headers = getHeaders(transaction, headerType);
		if (headers != null)
		{
			sb.append(headers.toString());
		}

		byte body[] = getBodyBytes(transaction, headerType);
		if (body != null)
		{
			// With headers, decoding goes through ContentTypes using those headers; without them,
			// the bytes are read with the platform default charset.
			if (headers != null)
			{
				sb.append(ContentTypes.decodeText(headers, body));
			}
			else
			{
				sb.append(new String(body));
			}
		}

		// Nothing in either part gives null instead of an empty area.
		if (sb.length() > 0)
		{
			textArea.setText(sb.toString());
			return new ViewerResult(textArea);
		}

		return null;
	}

	public final boolean canView(Transaction transaction, int headerType)
	{
		return getHeaders(transaction, headerType) != null || getBodyBytes(transaction, headerType) != null;
	}
	
	public final void addScrollListener(MouseListener mouseListener)
	{
		// Registers the listener with the superclass as well as the text area, so both receive its
		// events.
		super.addScrollListener(mouseListener);
		textArea.addMouseListener(mouseListener);
	}
}
