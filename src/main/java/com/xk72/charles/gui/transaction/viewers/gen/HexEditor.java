/*
 * Editable hex view of a transaction body. computeResult writes each byte as two lowercase hex
 * digits into a text area and remembers the transaction and side shown. save parses the text back
 * into bytes and stores them there. If the text is invalid, save reports an error and leaves the
 * body unchanged.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.ScrollControlledTextArea;
import com.xk72.charles.gui.lib.TextAreaUtils;
import com.xk72.charles.gui.transaction.viewers.lib.AsyncTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.model.Transaction;

import java.awt.Font;
import java.awt.event.MouseListener;
import java.io.ByteArrayOutputStream;

import javax.swing.JTextArea;

/**
 * Body editor showing the bytes as hex pairs, sixteen to a line. Whitespace between the pairs is
 * free on save.
 */
public final class HexEditor extends AsyncTransactionViewer
{
	private JTextArea textArea = new ScrollControlledTextArea();
	private Transaction transaction;
	private int index;

	public HexEditor()
	{
		textArea.setEditable(true);
		TextAreaUtils.configureTextArea(textArea);
		// A monospaced face at the configured size keeps the columns of pairs aligned.
		textArea.setFont(new Font("Monospaced", Font.PLAIN, textArea.getFont().getSize()));
	}

	public final String getTitle()
	{
		return "Hex";
	}

	public final boolean isApplicable(Transaction transaction, int index)
	{
		return true;
	}

	public final ViewerResult computeResult(Transaction transaction, int index)
	{
		// Kept for save, which writes to the body that was shown last.
		this.transaction = transaction;
		this.index = index;

		StringBuffer text = new StringBuffer();
		byte[] body = getBodyBytes(transaction, index);
		if (body != null)
		{
			for (int i = 0; i < body.length; i++)
			{
				// Setting bit 8 forces three hex digits, and dropping the first leaves a
				// zero-padded pair, e.g. 0x0a becomes 10a and then 0a.
				text.append(Integer.toHexString((body[i] & 0xff) | 0x100).substring(1));
				// A newline goes after every sixteenth byte, a space between the others, and
				// nothing after the last.
				text.append(i + 1 == body.length ? "" : (i % 16 == 15 ? "\n" : " "));
			}
		}
		textArea.setText(text.toString());
		return new ViewerResult(textArea);
	}

	public final void addScrollListener(MouseListener ml)
	{
		textArea.addMouseListener(ml);
	}

	public final boolean save()
	{
		if (!super.save())
		{
			return false;
		}

		// Nothing has been shown yet, so there is nothing to write.
		if (transaction == null)
		{
			return true;
		}

		// All whitespace is dropped first, so line breaks and spacing may be changed freely.
		String text = textArea.getText().replaceAll("\\s", "");
		// An odd digit count cannot be split into pairs, e.g. "0A 1" becomes 0A1 and is rejected.
		if (text.length() % 2 != 0 || !text.matches("[0-9a-fA-F]*"))
		{
			CharlesContext.getInstance().error("Failed to parse hex: an even number of hex digits 0-9, a-f is expected");
			return false;
		}

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < text.length(); i += 2)
		{
			// Each pair parses to a value from 0 to 255 and is written as one byte.
			bytes.write(Integer.parseInt(text.substring(i, i + 2), 16));
		}
		// Like the text editor, an empty edit stores a null body.
		setBody(transaction, index, bytes.size() > 0 ? bytes.toByteArray() : null);
		return true;
	}
}
