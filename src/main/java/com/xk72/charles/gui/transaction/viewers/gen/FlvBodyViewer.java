/*
 * Summarises an FLV video body as a name/value table. canView accepts a body when its guessed MIME
 * type is one of three FLV types or when its first three bytes pass the FLV signature check.
 * computeResult parses the whole body stream with FlvReader. It adds rows for the header flags,
 * the declared and recorded lengths, the metadata tags and the first video codec. When the
 * recording is partial, it scales the tag count and duration up to estimates for the full declared
 * length.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.amf.AMFDecoder;
import com.xk72.amf.AMFValue;
import com.xk72.charles.gui.lib.CellValuePopupListener;
import com.xk72.charles.gui.lib.PercentFormatter;
import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.transaction.viewers.lib.AsyncTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.util.StreamUtil;

import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.lanreren.flv.FlvHeader;
import org.lanreren.flv.FlvReader;
import org.lanreren.flv.FlvTag;
import org.lanreren.flv.io.FlvInputStream;

public final class FlvBodyViewer extends AsyncTransactionViewer
{
	private JTable table;

	/**
	 * Formats byte counts and the recorded fraction shown in the estimate warning.
	 */
	private final PercentFormatter byteFormatter;

	{
		byteFormatter = new PercentFormatter();
	}

	public final String getTitle()
	{
		return "FLV";
	}

	public final boolean canView(Transaction transaction, int headerType)
	{
		Fields headers = getHeaders(transaction, headerType);
		InputStream bodyStream = getBodyStream(transaction, headerType);

		if (headers != null && bodyStream != null)
		{
			String mtype = ContentTypes.guessMimeType(headers, transaction.getPath());
			if (mtype != null
					&& (mtype.equals("video/x-flv") || mtype.equals("video/flv") || mtype
							.equals("flv-application/octet-stream")))
			{
				return true;
			}

			try
			{
				// Only the three signature bytes are read; a read error falls through to returning
				// false.
				byte header[] = new byte[3];
				StreamUtil.readFully(bodyStream, header);
				return FlvHeader.matchesSignature(header);
			}
			catch (IOException e)
			{
			}
		}
		return false;
	}

	public final ViewerResult computeResult(Transaction transaction, int headerType)
	{
		Fields headers = getHeaders(transaction, headerType);
		InputStream bodyStream = getBodyStream(transaction, headerType);

		if (bodyStream != null)
		{
			// The recorded length comes from the same part as the body shown.
			byte data[] = (headerType & FLAG_REQUEST) != 0 ? transaction.getRequestBody() : transaction.getResponseBody();
			// Bytes actually captured, as opposed to the declared Content-Length below; a missing
			// body counts as zero.
			int length = data != null ? data.length : 0;
			// A value of -1 is treated below as no declared length.
			long contentLength = headers.getLongField("Content-Length");

			FlvReader parser = new FlvReader();
			try
			{
				parser.read(new FlvInputStream(bodyStream));
				FlvHeader flvFile = parser.getHeader();

				List tags = parser.getTags();
				FlvTag lastTag = null;
				// The last tag's timestamp stands for the duration; with no tags, no duration row
				// is added.
				if (!tags.isEmpty())
				{
					lastTag = (FlvTag) tags.get(tags.size() - 1);
				}

				DefaultTableModel model = new FLVBodyViewerClosure(this);
				model.addColumn("Name");
				model.addColumn("Value");
				model.addRow(new String[]
				{ "Version:", "" + flvFile.getVersion() });
				String contentType = "None";
				// Both flags give Audio/Video, and neither gives None.
				if (flvFile.hasAudio())
				{
					if (flvFile.hasVideo())
					{
						contentType = "Audio/Video";
					}
					else
					{
						contentType = "Audio";
					}
				}
				else if (flvFile.hasVideo())
				{
					contentType = "Video";
				}
				model.addRow(new String[]
				{ "Content Type:", contentType });

				if (contentLength != -1)
				{
					model.addRow(new String[]
					{ "Length:", byteFormatter.formatBytes(contentLength) });
				}
				else
				{
					model.addRow(new String[]
					{ "Length:", "Unknown" });
				}
				model.addRow(new String[]
				{ "Recorded Length:", byteFormatter.formatBytes(length) });

				int videoCodec = -1;
				for (Iterator it = tags.iterator(); it.hasNext();)
				{
					FlvTag tag = (FlvTag) it.next();
					// Tag type 9 is video and 18 is script data. Only the first video tag's codec
					// is kept, while every metadata tag adds its own row.
					if (tag.getType() == 9 && videoCodec == -1)
					{
						videoCodec = tag.getCodecId();
					}
					else if (tag.getType() == 18)
					{
						AMFDecoder deserializer = new AMFDecoder();

						String metadata;
						try
						{
							AMFValue object = deserializer.deserializeFLVMetadata(tag.getData());
							metadata = object.toString();
						}
						catch (IOException e)
						{
							metadata = e.toString();
						}

						// Metadata at timestamp 0 gets a plain label and later ones carry their
						// timestamp, as in Metadata @ 5000:. A decode failure shows the exception
						// text as the value instead of aborting the table.
						if (tag.getTimestamp() == 0)
						{
							model.addRow(new String[]
							{ "Metadata:", metadata });
						}
						else
						{
							model.addRow(new String[]
							{ "Metadata @ " + tag.getTimestamp() + ":", metadata });
						}
					}
				}

				if (videoCodec != -1)
				{
					String codecName = "Unknown";
					switch (videoCodec)
					{
					case 2:
						codecName = "Sorenson H263";
						break;
					case 3:
						codecName = "ScreenVideo";
						break;
					case 4:
					case 5:
						codecName = "ON2 VP6";
						break;
					case 6:
						codecName = "ScreenVideo V2";
						break;
					default:
						codecName = "Unknown (" + videoCodec + ")";
					}
					model.addRow(new String[]
					{ "Video Codec:", codecName });
				}

				// inexactContentLength relabels counts as Recorded when the capture is not known
				// to be complete. showEstimates is set only when a declared length exists and
				// exceeds the captured one. When the captured length equals or exceeds the
				// declared one, both stay false.
				boolean inexactContentLength = false;
				boolean showEstimates = false;
				if (contentLength == -1)
				{
					model.addRow(new String[]
					{ "Estimates Warning:", "Cannot make estimates. Actual length unknown." });
					inexactContentLength = true;
					showEstimates = false;
				}
				else if (length < contentLength)
				{
					model
							.addRow(new String[]
							{
									"Estimates Warning:",
									"Estimates below are based on "
											+ byteFormatter.formatPercent(length / (double) contentLength)
											+ " of data" });
					inexactContentLength = true;
					showEstimates = true;
				}

				model.addRow(new String[]
				{ inexactContentLength ? "Recorded Tags:" : "Tags:", "" + tags.size() });
				if (showEstimates)
				{
					// Scales the count by declared over captured length: 300 tags in 250 KB of a
					// 1000 KB body gives 300 * 1000 / 250 = 1200.
					long estimatedTags = (long) tags.size() * contentLength / (long) length;
					model.addRow(new String[]
					{ "Estimated Tags:", "" + estimatedTags });
				}

				if (lastTag != null)
				{
					model.addRow(new String[]
					{ inexactContentLength ? "Recorded Duration:" : "Duration:",
							"" + lastTag.getTimestamp() + " ms" });
					if (showEstimates)
					{
						// Same scaling on the last timestamp: 15000 ms captured from a quarter of
						// the body estimates 60000 ms.
						long actualDuration = (long) lastTag.getTimestamp() * contentLength / (long) length;
						model.addRow(new String[]
						{ "Estimated Duration:", "" + actualDuration + " ms" });
					}
				}

				table = new FLVBodyViewerClosure2(this, model, "FLVBodyViewer.TABLE_COLUMN_STATES");
				table.addMouseListener(new CellValuePopupListener(MouseEvent.BUTTON1));

				TableLayoutUtils.styleTable(table);
				return new ViewerResult(table);
			}
			catch (IOException e)
			{
				// A parse failure is printed and shown as a message instead of a table.
				e.printStackTrace();
				return messageResult(e.toString());
			}
		}
		// Without a body stream there is nothing to parse.
		return null;
	}
}
