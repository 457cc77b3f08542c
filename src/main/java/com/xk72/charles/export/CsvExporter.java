/*
 * Writes a session's transactions as comma-separated rows after a fixed header row. write gathers
 * transactions from the session with TransactionCollector, orders them with StartTimeComparator,
 * and writes thirteen cells per transaction through CsvWriter. A blank cell stands in wherever a
 * value is not available, so every row lines up with the header. writeRow builds the same thirteen
 * cells for a single transaction as one pass of the loop in write, and the shared static
 * dateFormat renders each start time.
 */
package com.xk72.charles.export;

import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.StartTimeComparator;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class CsvExporter extends ExportFormat
{
	private static String extension = "csv";
	private static String description = "Comma Separated File";
	/**
	 * Shared by every row; a start time of 0 is still formatted, as the epoch instant in the
	 * default time zone.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
	
	public final String getExtension()
	{
		return extension;
	}

	public final String getDescription()
	{
		return description;
	}

	public final void write(Session session, OutputStream out)
	{
		TransactionCollector tc;
		(tc = new TransactionCollector()).addNode(session);
		List transactions;
		// The collector's list is sorted in place, which fixes the row order before any row is
		// written.
		Collections.sort(transactions = tc.getTransactions(), new StartTimeComparator());
		CsvWriter writer;
		(writer = new CsvWriter(new PrintWriter(out))).writeString("URL");
		writer.writeString("Method");
		writer.writeString("HTTP Status");
		writer.writeString("Start Time");
		writer.writeString("Request Headers (bytes)");
		writer.writeString("Request Body (bytes)");
		writer.writeString("Response Headers (bytes)");
		writer.writeString("Response Body (bytes)");
		writer.writeString("Time Taken (ms)");
		writer.writeString("Download Speed (KB/s)");
		writer.writeString("Latency (ms)");
		writer.writeString("Mime-type");
		writer.writeString("Exception");
		writer.endRow();
		Iterator i = transactions.iterator();
		// The loop ends when the iterator is exhausted; an empty session produces only the header
		// row.
		do
		{
			if(!i.hasNext())
			{
				break;
			}
			CsvWriter writer2 = writer;
			Transaction t = (Transaction)i.next();
			writer2.writeString(t.toString());
			writer2.writeString(t.getMethod());
			writer2.writeInt(t.getResponseStatus());
			writer2.writeString(dateFormat.format(new Date(t.getStartTime())));
			if(t.getRequestHeader() != null)
			{
				writer2.writeInt(t.getRequestHeaderSize());
			} else
			{
				writer2.writeString("");
			}
			if(t.hasRequestBody())
			{
				writer2.writeLong(t.getRequestSize());
			} else
			{
				writer2.writeString("");
			}
			if(t.getResponseHeader() != null)
			{
				writer2.writeInt(t.getResponseHeaderSize());
			} else
			{
				writer2.writeString("");
			}
			if(t.hasResponseBody())
			{
				writer2.writeLong(t.getResponseSize());
			} else
			{
				writer2.writeString("");
			}
			// Time taken and download speed need both timestamps; when either is 0, two blank
			// cells keep the row aligned.
			if(t.getStartTime() != 0L && t.getEndTime() != 0L)
			{
				long l = t.getEndTime() - t.getStartTime();
				writer2.writeLong(l);
				if(t.hasResponseBody())
				{
					// Divides total response bytes by seconds, then by 1024: 204800 bytes over l =
					// 2000 ms gives 204800 / 2 / 1024 = 100 KB/s. If l is 0, the float division
					// gives a non-finite result.
					writer2.writeFloat((float)t.getTotalResponseSize() / ((float)l / 1000F) / 1024F);
				} else
				{
					writer2.writeString("");
				}
			} else
			{
				writer2.writeString("");
				writer2.writeString("");
			}
			// Latency is measured from the request time, or from the start time when no request time was recorded
			if((t.getRequestTime() == 0L && t.getStartTime() == 0L) || t.getResponseTime() == 0L)
			{
				// Blank when no response time was recorded, or when neither a request time nor a
				// start time is known; for example, request 1020 and response 1150 give 130 ms.
				writer2.writeString("");
			}
			else if(t.getRequestTime() == 0L)
			{
				writer2.writeLong(t.getResponseTime() - t.getStartTime());
			} else
			{
				writer2.writeLong(t.getResponseTime() - t.getRequestTime());
			}
			String contentType;
			if(t.getResponseHeader() != null)
			{
				// The content type comes from the response header; a missing header or a null
				// result both give a blank cell.
				if((contentType = ContentTypes.getContentType(t.getResponseHeader())) != null)
				{
					writer2.writeString(contentType);
				} else
				{
					writer2.writeString("");
				}
			} else
			{
				writer2.writeString("");
			}
			if(t.getException() != null)
			{
				writer2.writeString(t.getException().toString());
			} else
			{
				writer2.writeString("");
			}
			writer2.endRow();
		} while(true);
		writer.close();
	}

	/**
	 * Writes one transaction's thirteen cells and ends the row, in the same order and with the
	 * same blank-cell rules as the loop in write.
	 */
	private static void writeRow(Transaction t, CsvWriter writer)
	{
		writer.writeString(t.toString());
		writer.writeString(t.getMethod());
		writer.writeInt(t.getResponseStatus());
		writer.writeString(dateFormat.format(new Date(t.getStartTime())));
		if(t.getRequestHeader() != null)
		{
			writer.writeInt(t.getRequestHeaderSize());
		} else
		{
			writer.writeString("");
		}
		if(t.hasRequestBody())
		{
			writer.writeLong(t.getRequestSize());
		} else
		{
			writer.writeString("");
		}
		if(t.getResponseHeader() != null)
		{
			writer.writeInt(t.getResponseHeaderSize());
		} else
		{
			writer.writeString("");
		}
		if(t.hasResponseBody())
		{
			writer.writeLong(t.getResponseSize());
		} else
		{
			writer.writeString("");
		}
		if(t.getStartTime() != 0L && t.getEndTime() != 0L)
		{
			long l = t.getEndTime() - t.getStartTime();
			writer.writeLong(l);
			if(t.hasResponseBody())
			{
				writer.writeFloat((float)t.getTotalResponseSize() / ((float)l / 1000F) / 1024F);
			} else
			{
				writer.writeString("");
			}
		} else
		{
			writer.writeString("");
			writer.writeString("");
		}
		if((t.getRequestTime() == 0L && t.getStartTime() == 0L) || t.getResponseTime() == 0L)
		{
			writer.writeString("");
		}
		else if(t.getRequestTime() == 0L)
		{
			writer.writeLong(t.getResponseTime() - t.getStartTime());
		} else
		{
			writer.writeLong(t.getResponseTime() - t.getRequestTime());
		}
		String contentType;
		if(t.getResponseHeader() != null)
		{
			if((contentType = ContentTypes.getContentType(t.getResponseHeader())) != null)
			{
				writer.writeString(contentType);
			} else
			{
				writer.writeString("");
			}
		} else
		{
			writer.writeString("");
		}
		if(t.getException() != null)
			writer.writeString(t.getException().toString());
		else
			writer.writeString("");
		writer.endRow();
	}

}
