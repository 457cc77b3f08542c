/*
 * Writes a session as a plain-text trace: a short file header, then one block per transaction in
 * start-time order, each block a run of "Name: value" lines ended by a blank line. Single-value
 * headers go through small helpers that skip unset values. Byte content, both header blocks and
 * bodies, is written raw between generated boundary lines. The PrintStream and the UTF-8
 * PrintWriter are fields set by write and shared by every helper, so the helpers work only during
 * a write call, and text must be flushed from the writer before raw bytes go to the stream.
 */
package com.xk72.charles.export;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.StartTimeComparator;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.proxy.Fields;
import com.xk72.proxy.io.HeaderLineReader;
import com.xk72.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Writes the transactions of a session as an HTTP trace file.
 */
public final class TraceFileExporter extends ExportFormat
{
	/**
	 * Doubles as the file extension.
	 */
	private static String NAME = "trace";
	private static String DESCRIPTION = "HTTP Trace File";
	/**
	 * Raw byte sink beneath writer; writeBody writes body bytes straight to it.
	 */
	private PrintStream stream;
	/**
	 * UTF-8 text layer that buffers on top of stream.
	 */
	private PrintWriter writer;

	public final String getExtension()
	{
		return NAME;
	}

	public final String getDescription()
	{
		return DESCRIPTION;
	}

	/**
	 * write closes the file stream when it finishes.
	 */
	public final void exportToFile(Session session, File file) throws IOException
	{
		OutputStream stream = new FileOutputStream(file);
		write(session, stream);
	}

	public final void write(Session session, OutputStream stream) throws IOException
	{
		// collect all the transactions and sort them by start time
		TransactionCollector collector = new TransactionCollector();
		// The collector gathers every transaction under the session node; sorting puts them in
		// start-time order.
		collector.addNode(session);
		List transactions = collector.getTransactions();
		Collections.sort(transactions, new StartTimeComparator());
		
		// prepare the stream and writers
		this.stream = new PrintStream(stream, false);
		writer = new PrintWriter(new OutputStreamWriter(this.stream, "UTF-8"));
		
		// File header lines, then a blank line to separate them from the first transaction block.
		writeStringHeader("HTTP-Trace-Version", "1.0");
		writeStringHeader("Generator", "Charles/" + CharlesContext.getInstance().getVersionName());
		writer.println();
		
		for(Iterator i = transactions.iterator(); i.hasNext(); )
		{
			Transaction transaction = (Transaction) i.next();
			writeTransaction(transaction);
		}
		writer.flush();
		// Closing the PrintStream also closes the caller's stream, so that stream cannot be
		// written to afterwards.
		this.stream.close();
	}

	private void writeTransaction(Transaction transaction) throws IOException
	{
		writeStringHeader("Method", transaction.getMethod());
		writeStringHeader("Protocol-Version", transaction.getProtocolVersion());
		writeStringHeader("Protocol", transaction.getProtocol());
		writeStringHeader("Host", transaction.getHost());
		// -1 means no port, so the line is omitted; the int, long and boolean headers below are
		// always written, even when -1 or 0.
		if(transaction.getPort() != -1)
		{
			writeIntHeader("Port", transaction.getPort());
		}
		writeStringHeader("File", transaction.getFile());
		writeAddressHeader("Remote-Address", transaction.getRemoteAddress());
		writeAddressHeader("Client-Address", transaction.getClientAddress());
		writeTimeHeader("Start-Time", transaction.getStartTime());
		writeTimeHeader("Request-Time", transaction.getRequestTime());
		writeTimeHeader("Response-Time", transaction.getResponseTime());
		writeTimeHeader("End-Time", transaction.getEndTime());
		writeIntHeader("Request-Header-Size", transaction.getRequestHeaderSize());
		writeIntHeader("Response-Header-Size", transaction.getResponseHeaderSize());
		writeLongHeader("Request-Body-Size", transaction.getRequestSize());
		writeLongHeader("Response-Body-Size", transaction.getResponseSize());
		writeExceptionHeader("Exception", transaction.getException());
		writeBooleanHeader("Request-Body-Decoded", transaction.isRequestBodyDecoded());
		writeBooleanHeader("Response-Body-Decoded", transaction.isResponseBodyDecoded());
		// Header blocks are serialized to bytes and written like bodies, not as a single line.
		writeFieldsHeader("Request-Header", transaction.getRequestHeader());
		writeFieldsHeader("Response-Header", transaction.getResponseHeader());
		writeBody("Request-Body", transaction.getRequestBody());
		writeBody("Response-Body", transaction.getResponseBody());
		// The blank line ends the transaction block.
		writer.println();
	}

	private void writeName(String name)
	{
		writer.print(name);
		writer.print(": ");
	}

	/**
	 * A null value omits the whole line, name included.
	 */
	private void writeStringHeader(String name, String value)
	{
		if(value != null)
		{
			writeName(name);
			writer.println(value);
		}
	}

	private void writeIntHeader(String name, int value)
	{
		writeName(name);
		writer.println(value);
	}

	private void writeLongHeader(String name, long value)
	{
		writeName(name);
		writer.println(value);
	}

	private void writeBooleanHeader(String name, boolean value)
	{
		writeName(name);
		writer.println(value);
	}

	/**
	 * 0 means the time was never set, so the line is omitted; other values are formatted by
	 * ExportDates.
	 */
	private void writeTimeHeader(String name, long time)
	{
		if(time != 0)
		{
			writeName(name);
			Date date = new Date(time);
			writer.println(ExportDates.formatTimestamp(date));
		}
	}

	/**
	 * getHostAddress writes the numeric address only, with no host name.
	 */
	private void writeAddressHeader(String name, InetAddress address)
	{
		if(address != null)
		{
			writeName(name);
			writer.println(address.getHostAddress());
		}
	}

	/**
	 * Writes the exception's class name, a colon, then the message with each newline left after
	 * normalizeNewlines turned into a space, so the header stays on one line; for example "a\nb"
	 * becomes "a b".
	 */
	private void writeExceptionHeader(String name, Exception e)
	{
		if(e != null)
		{
			writeName(name);
			writer.print(e.getClass().getName());
			writer.print(": ");
			
			if(e.getMessage() != null)
			{
				String message = e.getMessage();
				message = StringUtils.normalizeNewlines(message);
				message = StringUtils.replaceAll(message, "\n", " ");
				writer.println(message);
			}
			else
			{
				writer.println();
			}
		}
	}

	/**
	 * The Fields write themselves into a buffer, and those bytes go out through writeBody.
	 */
	private void writeFieldsHeader(String name, Fields fields) throws IOException
	{
		if(fields != null)
		{
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			fields.write(buffer);
			writeBody(name, buffer.toByteArray());
		}
	}

	/**
	 * Output is "Name:<<" plus the boundary, the raw bytes, a line break, then the same boundary
	 * again.
	 */
	private void writeBody(String name, byte[] body) throws IOException
	{
		if(body != null)
		{
			writer.print(name);
			writer.print(":<<");
			byte[] bytes = body;
			// The bytes are decoded only to search for the boundary; they are written out
			// unchanged.
			String text = HeaderLineReader.decode(bytes);

			// produce a boundary
			StringBuffer boundary = new StringBuffer(60);
			// The boundary starts as "--EOF-<millis>-"; while it occurs in the body, a random
			// digit is appended, giving for example "--EOF-<millis>-7", until it no longer
			// matches.
			boundary.append("--EOF-");
			boundary.append(System.currentTimeMillis());
			boundary.append('-');
			while(text.indexOf(boundary.toString()) != -1)
			{
				boundary.append((int) (Math.random() * 10));
			}
			String bound = boundary.toString();
			
			writer.println(bound);
			// Flushing puts the boundary line on the stream before the raw bytes; without it the
			// bytes could land ahead of the buffered text.
			writer.flush();
			stream.write(body);
			// The line break puts the closing boundary on its own line even if the body does not
			// end with one.
			writer.println();
			writer.println(bound);
		}
	}

	/**
	 * Builds a boundary the same way writeBody does, starting from the current millis and
	 * appending random digits until the string is absent from the decoded body.
	 */
	private static String createBoundary(byte[] body)
	{
		String text = HeaderLineReader.decode(body);

		// produce a boundary
		StringBuffer boundary = new StringBuffer(60);
		boundary.append("--EOF-");
		boundary.append(System.currentTimeMillis());
		boundary.append('-');
		while(text.indexOf(boundary.toString()) != -1)
		{
			boundary.append((int) (Math.random() * 10));
		}
		return boundary.toString();
	}
}
