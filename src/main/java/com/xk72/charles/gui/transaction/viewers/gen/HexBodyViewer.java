/*
 * Shows the dump in one read-only pane that is built once per viewer and refilled by each
 * computeResult call.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.TextAreaUtils;
import com.xk72.charles.gui.transaction.lib.HexAsciiTextPane;
import com.xk72.charles.gui.transaction.viewers.lib.AsyncTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.model.Transaction;

import java.awt.event.MouseListener;

/**
 * A HexBodyViewer shows the body of a request or response in the form of a hex
 * dump.
 */
public final class HexBodyViewer extends AsyncTransactionViewer
{
	private HexAsciiTextPane hexPane;

	{
		hexPane = new HexBodyViewerClosure(this);
		
		hexPane.setEditable(false);
		hexPane.setLineWrap(false);

		TextAreaUtils.configureTextArea(hexPane);
	}

	public final String getTitle()
	{
		return "Hex";
	}

	public final int getPriority()
	{
		return 0;
	}

	public final boolean canView(Transaction transaction, int headerType)
	{
		return hasBody(transaction, headerType);
	}

	public final ViewerResult computeResult(Transaction transaction, int headerType)
	{
		byte[] body = getBodyBytes(transaction, headerType);
		// A missing body yields null rather than an empty dump.
		if (body != null)
		{
			hexPane.setBytes(body);
			return new ViewerResult(hexPane);
		}

		return null;
	}
	
	/**
	 * Lets the container receive mouse events from the dump pane.
	 */
	public final void addScrollListener(MouseListener listener)
	{
		hexPane.addMouseListener(listener);
	}
}
