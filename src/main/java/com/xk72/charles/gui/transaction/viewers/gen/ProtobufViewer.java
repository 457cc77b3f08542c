/*
 * Decodes a protobuf body without a schema into a tree table. computeResult passes the body bytes
 * to decode, which walks the message key by key and reads values with readVarint and readFixed.
 * Each length-delimited value goes to lengthDelimited, which tries, in turn, a nested message,
 * readable UTF-8 text and raw hex. An error in the top-level message replaces the tree with a note
 * pointing to the Text view. Errors inside a length-delimited value only change how that value is
 * shown.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.CellValuePopupListener;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.lib.TreeLinker;
import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.transaction.viewers.lib.AsyncTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.awt.event.MouseEvent;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

/**
 * Protocol buffers body viewer. Without the message definitions the wire format is decoded as
 * field numbers, wire types and values; a length-delimited value that parses as a message is shown
 * as a nested message, otherwise as a string or as bytes.
 */
public final class ProtobufViewer extends AsyncTransactionViewer
{
	public final String getTitle()
	{
		return "Protobuf";
	}

	public final boolean canView(Transaction transaction, int headerType)
	{
		Fields headers = getHeaders(transaction, headerType);
		if (headers != null)
		{
			String mtype = ContentTypes.guessMimeType(headers, transaction.getPath());
			// Only these two protobuf media types are offered, and only when there is a body.
			return mtype != null && (mtype.equals("application/x-protobuf") || mtype.equals("application/protobuf"))
					&& hasBody(transaction, headerType);
		}

		return false;
	}

	public final ViewerResult computeResult(Transaction transaction, int headerType)
	{
		byte[] body = getBodyBytes(transaction, headerType);
		if (body == null)
		{
			return null;
		}

		DefaultTreeTableNode root = new DefaultTreeTableNode("Root");
		try
		{
			decode(body, 0, body.length, root);
		}
		catch (IOException e)
		{
			// A failure anywhere in the top-level message discards the partial tree.
			return messageResult("The data is not valid Protobuf (" + e.getMessage() + "). Please check the Text view to see if it contains unexpected data.");
		}

		TreeTableModel treeModel = new TreeTableModel(root);
		treeModel.addColumn("Field");
		treeModel.addColumn("Type");
		treeModel.addColumn("Value");

		JTreeTable treeTable = new JTreeTable(treeModel)
		{
			public void doLayout()
			{
				// Field and Type are sized to their content plus padding, and Value takes the
				// remaining width.
				TableLayoutUtils.setColumnWidthWithPadding(this, 0, 5);
				TableLayoutUtils.setColumnWidthWithPadding(this, 1, 5);
				TableLayoutUtils.fillRemainingWidth(this, 2);
				super.doLayout();
			}
		};
		// The root is hidden so top-level fields form the first level, and everything is expanded
		// so nested messages show at once.
		treeTable.getTree().setRootVisible(false);
		treeTable.getTree().setShowsRootHandles(true);
		treeTable.addMouseListener(new CellValuePopupListener(MouseEvent.BUTTON1));
		treeTable.getTree().setCellRenderer(new CharlesTreeCellRenderer());
		TableLayoutUtils.styleTable(treeTable);
		TreeLinker.expandAll(treeTable.getTree(), true);
		return new ViewerResult(treeTable);
	}

	/**
	 * Adds a node per field of the message in data[start, end) to parent. The key of each field is
	 * a varint holding the field number shifted left by 3 and the wire type in the low 3 bits.
	 */
	static void decode(byte[] data, int start, int end, DefaultTreeTableNode parent) throws IOException
	{
		// A one-element array lets readVarint and readFixed advance this shared cursor.
		int[] pos = new int[] { start };
		while (pos[0] < end)
		{
			long key = readVarint(data, pos, end);
			// E.g. key 0x12 is field 2 with wire type 2 (length-delimited), and key 0x08 is field
			// 1 with wire type 0.
			long field = key >>> 3;
			int wireType = (int) (key & 7);
			// Field numbers start at 1, so a key of field 0 ends the decode as not a message.
			if (field == 0)
			{
				throw new IOException("field number 0 at offset " + pos[0]);
			}

			String name = String.valueOf(field);
			long value;
			switch (wireType)
			{
				case 0:
					value = readVarint(data, pos, end);
					parent.add(new DefaultTreeTableNode(name, new String[] { "varint", String.valueOf(value) }));
					break;
				case 1:
					value = readFixed(data, pos, end, 8);
					parent.add(new DefaultTreeTableNode(name, new String[] { "64-bit", value + " (" + Double.longBitsToDouble(value) + ")" }));
					break;
				case 5:
					value = readFixed(data, pos, end, 4);
					// The four bytes are reinterpreted as an int, so ff ff ff ff shows as -1,
					// alongside the float NaN.
					parent.add(new DefaultTreeTableNode(name, new String[] { "32-bit", (int) value + " (" + Float.intBitsToFloat((int) value) + ")" }));
					break;
				case 2:
					value = readVarint(data, pos, end);
					// A negative length comes from a varint with the top bit set; both checks run
					// before the length is cast to int.
					if (value < 0 || value > end - pos[0])
					{
						throw new IOException("length " + value + " of field " + field + " runs past the end");
					}
					parent.add(lengthDelimited(name, data, pos[0], pos[0] + (int) value));
					// Skips past the value whether it was read as a message, text or bytes.
					pos[0] += (int) value;
					break;
				// Any other wire type, including 3 and 4, ends the decode.
				default:
					throw new IOException("unknown wire type " + wireType + " of field " + field);
			}
		}
	}

	private static DefaultTreeTableNode lengthDelimited(String name, byte[] data, int start, int end)
	{
		DefaultTreeTableNode node = new DefaultTreeTableNode(name);
		// An empty value is not tried as a message and falls through to an empty string.
		if (end > start)
		{
			try
			{
				decode(data, start, end, node);
				// Bytes that parse fully as fields are shown as a message, even if they are also
				// readable text.
				node.setValue(new String[] { "message", "" });
				return node;
			}
			catch (IOException e)
			{
				// Drops fields added before the failure, so a half-parsed value leaves no children
				// behind.
				node.removeAllChildren();
			}
		}

		String text = null;
		try
		{
			// The decoder reports malformed input, so bytes that are not valid UTF-8 are shown as
			// hex.
			text = Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(data, start, end - start)).toString();
			for (int i = 0; text != null && i < text.length(); i++)
			{
				char c = text.charAt(i);
				// Any control character other than tab, newline or carriage return rejects the
				// text.
				if (c < 0x20 && c != '\t' && c != '\n' && c != '\r')
				{
					text = null;
				}
			}
		}
		catch (CharacterCodingException e)
		{
		}

		if (text != null)
		{
			node.setValue(new String[] { "string", text });
		}
		else
		{
			StringBuffer hex = new StringBuffer();
			for (int i = start; i < end; i++)
			{
				hex.append(Integer.toHexString((data[i] & 0xff) | 0x100).substring(1)).append(i + 1 < end ? " " : "");
			}
			node.setValue(new String[] { "bytes", hex.toString() });
		}
		return node;
	}

	private static long readVarint(byte[] data, int[] pos, int end) throws IOException
	{
		long value = 0;
		// Seven bits per byte, lowest group first; a set top bit means more bytes follow, e.g. 96
		// 01 gives 0x16 plus 1 shifted left by 7, which is 150.
		for (int shift = 0; shift < 64; shift += 7)
		{
			if (pos[0] >= end)
			{
				throw new IOException("varint runs past the end");
			}
			int b = data[pos[0]++] & 0xff;
			value |= (long) (b & 0x7f) << shift;
			if ((b & 0x80) == 0)
			{
				return value;
			}
		}
		// Ten bytes cover 64 bits, so a continuation bit set on the tenth byte is rejected.
		throw new IOException("varint longer than 10 bytes");
	}

	/**
	 * Fixed-width values are little-endian.
	 */
	private static long readFixed(byte[] data, int[] pos, int end, int length) throws IOException
	{
		if (end - pos[0] < length)
		{
			throw new IOException(length * 8 + "-bit value runs past the end");
		}
		long value = 0;
		for (int i = 0; i < length; i++)
		{
			// Little-endian, e.g. 01 02 00 00 read as 32 bits gives 0x0201, which is 513.
			value |= (long) (data[pos[0]++] & 0xff) << (8 * i);
		}
		return value;
	}
}
