/*
 * Summarises a Flash movie body in a tree table, with header fields first and then a Fonts group.
 * canView accepts the SWF MIME type or, failing that, a body stream that SwfHeader recognises.
 * computeResult reads the header from one body stream, then opens a second stream to parse the
 * whole movie for font tags. A failure in that second pass still leaves the header rows, while a
 * failure reading the header turns into a message result.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.CellValuePopupListener;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.PercentFormatter;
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
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.lanreren.swf.NamedFontTag;
import org.lanreren.swf.SwfHeader;
import org.lanreren.swf.SwfMovie;
import org.lanreren.swf.SwfTag;
import org.lanreren.swf.UnnamedFontTag;

public final class SwfBodyViewer extends AsyncTransactionViewer
{
	private JTreeTable treeTable;

	/**
	 * Formats the file length and each font tag's byte size.
	 */
	private final PercentFormatter byteFormatter;

	{
		byteFormatter = new PercentFormatter();
	}

	public final String getTitle()
	{
		return "SWF";
	}

	public final boolean canView(Transaction transaction, int headerType)
	{
		Fields headers = getHeaders(transaction, headerType);
		InputStream bodyStream = getBodyStream(transaction, headerType);

		if (headers != null && bodyStream != null)
		{
			String mtype = ContentTypes.guessMimeType(headers, transaction.getPath());
			if (mtype != null
					&& (mtype.equals("application/x-shockwave-flash")))
			{
				return true;
			}

			try
			{
				// Content sniffing for bodies without the SWF MIME type; a read error returns
				// false.
				return SwfHeader.isSwfStream(bodyStream);
			}
			catch (IOException e)
			{
			}
		}
		return false;
	}

	public final ViewerResult computeResult(Transaction transaction, int headerType)
	{
		InputStream bodyStream = getBodyStream(transaction, headerType);

		if (bodyStream != null)
		{
			SwfHeader swfHeader = new SwfHeader();

			try
			{
				swfHeader.read(bodyStream);

				bodyStream.close();

				DefaultTreeTableNode root = new DefaultTreeTableNode("Root");
				root.add(new DefaultTreeTableNode("Version", "" + swfHeader.getVersion()));
				root.add(new DefaultTreeTableNode("Compressed", "" + swfHeader.isCompressed()));
				root.add(new DefaultTreeTableNode("Length", byteFormatter.formatBytes(swfHeader.getFileLength())));
				// Frame size is stored in twips, twenty to a pixel, so a width of 11000 shows as
				// 550.
				root.add(new DefaultTreeTableNode("Width", "" + swfHeader.getFrameSize().getWidth() / 20));
				root.add(new DefaultTreeTableNode("Height", "" + swfHeader.getFrameSize().getHeight() / 20));
				root.add(new DefaultTreeTableNode("Frame Rate", "" + swfHeader.getFrameRate()));
				root.add(new DefaultTreeTableNode("Frames", "" + swfHeader.getFrameCount()));

				try
				{
					// The first stream was consumed by the header read and closed, so a fresh one
					// is fetched for the full parse.
					bodyStream = getBodyStream(transaction, headerType);
					SwfMovie swfMovie = new SwfMovie();
					swfMovie.read(bodyStream);
					bodyStream.close();

					DefaultTreeTableNode fontResources = new DefaultTreeTableNode("Fonts");
					// Running sum of font tag sizes, shown as the Fonts node's value.
					int totalBytes = 0;
					for (Iterator it = swfMovie.getContents().getTags().iterator(); it.hasNext();)
					{
						SwfTag tag = (SwfTag) it.next();
						// Named font tags get their label, size and detail rows, and unnamed ones
						// get only a char count under <Anonymous>. Other tags are ignored.
						if (tag instanceof NamedFontTag)
						{
							NamedFontTag font = (NamedFontTag) tag;
							DefaultTreeTableNode fontTree = new DefaultTreeTableNode(font.getLabel(), byteFormatter
									.formatBytes(tag.getLength()));
							fontTree.add(new DefaultTreeTableNode("Name", font.getFontName()));
							fontTree.add(new DefaultTreeTableNode("Style", font.getStyle()));
							fontTree.add(new DefaultTreeTableNode("Flags", font.getFlags()));
							fontTree.add(new DefaultTreeTableNode("Char Count", "" + font.getCharCount()));
							fontTree.add(new DefaultTreeTableNode("Chars", new String(font.getChars())));

							// Kerning is listed as a record count, and only when the font has
							// kerning data.
							if (font.getKerning() != null)
							{
								fontTree.add(new DefaultTreeTableNode("Kerning", "" + font.getKerning().length
										+ " records"));
							}
							fontResources.add(fontTree);
							totalBytes += tag.getLength();
						}
						else if (tag instanceof UnnamedFontTag)
						{
							UnnamedFontTag font = (UnnamedFontTag) tag;
							DefaultTreeTableNode fontTree = new DefaultTreeTableNode("<Anonymous>",
									byteFormatter.formatBytes(tag.getLength()));
							fontTree.add(new DefaultTreeTableNode("Char Count", ""
									+ font.getCharCount()));
							fontResources.add(fontTree);
							totalBytes += tag.getLength();
						}
					}

					// The Fonts group appears only when at least one font tag was found.
					if (!fontResources.isEmpty())
					{
						fontResources.setValue(byteFormatter.formatBytes(totalBytes));
						root.add(fontResources);
					}
				}
				catch (EOFException e)
				{
				}
				catch (IOException e)
				{
					// Other read errors are logged to standard error, while an early end of stream
					// is ignored silently; either way the header rows are still shown.
					System.err.println("SWFBodyViewer failed to parse SWF: " + transaction + ": " + e);
				}

				TreeTableModel treeModel = new TreeTableModel(root);
				treeModel.addColumn("Name");
				treeModel.addColumn("Value");

				treeTable = new SWFBodyViewerClosure(this, treeModel);
				treeTable.getTree().setRootVisible(false);
				// Handles are shown because the Fonts group and its font nodes can expand.
				treeTable.getTree().setShowsRootHandles(true);
				treeTable.addMouseListener(new CellValuePopupListener(MouseEvent.BUTTON1));
				treeTable.getTree().setCellRenderer(new CharlesTreeCellRenderer());

				TableLayoutUtils.styleTable(treeTable);
				TreeLinker.expandToDepth(treeTable.getTree(), true, 1);
				return new ViewerResult(treeTable);
			}
			catch (IOException e)
			{
				// A header read failure yields a message instead of the table.
				e.printStackTrace();
				return messageResult(e.toString());
			}
		}
		return null;
	}
}
