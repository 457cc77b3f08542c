/*
 * Serializes a session as an indented XML document: a root element holding one transaction element
 * per transaction in start-time order. Each transaction carries its metadata as attributes plus
 * nested request and response elements with sizes, content type, charset, headers and body. The
 * XMLPrintWriter field is created for each writeSession call and shared by the helper methods,
 * which must open and close elements in strict nesting order. writeHeaders is protected so
 * subclasses can change the header output. A body is written as CDATA when its decoded text is
 * valid XML text and as base64 otherwise, the two forms the session SAX handler reads back.
 */
package com.xk72.charles.export;

import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.StartTimeComparator;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.lib.XMLPrintWriter;
import com.xk72.proxy.Fields;
import com.xk72.proxy.codec.Base64Codec;
import com.xk72.proxy.http.HttpFields;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class XmlSessionExporter extends ExportFormat
{
	private static String NAME = "xml";
	private static String DESCRIPTION = "XML Session File";
	/**
	 * The writer for the export in progress; set in writeSession and used by every helper.
	 */
	private XMLPrintWriter xmlWriter;

	public final String getExtension()
	{
		return NAME;
	}

	public String getDescription()
	{
		return DESCRIPTION;
	}

	public final void write(Session session, OutputStream stream)
	{
		// PrintWriter(OutputStream) encodes with the platform default charset; writeSession closes
		// the XML writer when it finishes.
		PrintWriter writer = new PrintWriter(stream);
		writeSession(session, writer);
	}

	private void writeSession(Session session, PrintWriter writer)
	{
		// collect all the transactions and sort them by start time
		TransactionCollector collector = new TransactionCollector();
		collector.addNode(session);
		List transactions = collector.getTransactions();
		// Transactions are sorted by start time so the file lists them in capture order.
		Collections.sort(transactions, new StartTimeComparator());

		this.xmlWriter = new XMLPrintWriter(writer);
		// The declaration must come before the doctype and the root element.
		this.xmlWriter.setIndent(true);
		this.xmlWriter.setLineBreaks(true);
		this.xmlWriter.writeDeclaration();
		
		writeRoot();

		for(Iterator i = transactions.iterator(); i.hasNext(); )
		{
			Transaction transaction = (Transaction) i.next();
			writeTransaction(transaction);
		}
		
		writeRootEnd();
		this.xmlWriter.close();
	}

	private void writeRoot()
	{
		// The root name matches the element the SAX handler requires first on import.
		xmlWriter.writeDocType("charles-session", "http://dtd.example/dtd/charles-session-1_0.dtd");
		xmlWriter.startElement("charles-session");
	}

	private void writeRootEnd()
	{
		xmlWriter.endElement();
	}

	private void writeTransaction(Transaction transaction)
	{
		xmlWriter.startElement("transaction");
		// Values are passed as null where unset, and the importer maps absent attributes back:
		// port to -1, times to 0, addresses to null.
		xmlWriter.writeAttribute("status", Transaction.statusName(transaction.getStatus()));
		xmlWriter.writeAttribute("method", transaction.getMethod());
		xmlWriter.writeAttribute("protocolVersion", transaction.getProtocolVersion());
		xmlWriter.writeAttribute("protocol", transaction.getProtocol());
		xmlWriter.writeAttribute("host", transaction.getHost());
		// A port of -1 is passed as null, while actualPort is always written as a number.
		xmlWriter.writeAttribute("port", transaction.getPort() != -1 ? "" + transaction.getPort() : null);
		xmlWriter.writeAttribute("actualPort", "" + transaction.getActualPort());
		xmlWriter.writeAttribute("path", transaction.getPath());
		xmlWriter.writeAttribute("query", transaction.getQuery());
		xmlWriter.writeAttribute("remoteAddress", formatAddress(transaction.getRemoteAddress()));
		xmlWriter.writeAttribute("clientAddress", formatAddress(transaction.getClientAddress()));
		xmlWriter.writeAttribute("startTime", formatDate(transaction.getStartTime()));
        // Each time is written twice, formatted for reading and as raw millis; the importer reads
        // only the millis attributes.
        xmlWriter.writeAttribute("startTimeMillis", formatMillis(transaction.getStartTime()));
        xmlWriter.writeAttribute("requestTime", formatDate(transaction.getRequestTime()));
        xmlWriter.writeAttribute("requestTimeMillis", formatMillis(transaction.getRequestTime()));
		xmlWriter.writeAttribute("responseTime", formatDate(transaction.getResponseTime()));
        xmlWriter.writeAttribute("responseTimeMillis", formatMillis(transaction.getResponseTime()));
		xmlWriter.writeAttribute("endTime", formatDate(transaction.getEndTime()));
        xmlWriter.writeAttribute("endTimeMillis", formatMillis(transaction.getEndTime()));
		xmlWriter.startElement("request");
		// The importer parses these headers and body sizes strictly, so they are always written as
		// numbers.
		xmlWriter.writeAttribute("headers", "" + transaction.getRequestHeaderSize());
		xmlWriter.writeAttribute("body", "" + transaction.getRequestSize());
		Fields request = transaction.getRequestHeader();
		// mime-type and charset come from the request headers and are null when there are none;
		// the same charset decodes the body text in writeBody.
		String mimeType = request != null ? ContentTypes.getBaseContentType(request) : null;
		xmlWriter.writeAttribute("mime-type", mimeType);
		String charset = request != null ? ContentTypes.getCharset(request) : null;
		xmlWriter.writeAttribute("charset", charset);
        xmlWriter.writeAttribute("contentEncoding", transaction.getRequestContentEncoding());
        writeHeaders(request);
		try
		{
			// The decoded body is preferred; if decoding throws IOException, the raw body bytes
			// are written instead.
			writeBody(transaction.getDecodedRequestBody(), charset);
		}
		catch(IOException e)
		{
			writeBody(transaction.getRequestBody(), charset);
		}
		xmlWriter.endElement();
		xmlWriter.startElement("response");
        // The response status is written only when it is nonzero.
        if(transaction.getResponseStatus() != 0)
        {
            xmlWriter.writeAttribute("status", "" + transaction.getResponseStatus());
        }
        xmlWriter.writeAttribute("headers", "" + transaction.getResponseHeaderSize());
		xmlWriter.writeAttribute("body", "" + transaction.getResponseSize());
		Fields response = transaction.getResponseHeader();
		mimeType = response != null ? ContentTypes.getBaseContentType(response) : null;
		xmlWriter.writeAttribute("mime-type", mimeType);
		charset = response != null ? ContentTypes.getCharset(response) : null;
		xmlWriter.writeAttribute("charset", charset);
        xmlWriter.writeAttribute("contentEncoding", transaction.getResponseContentEncoding());
		writeHeaders(response);
		try
		{
			writeBody(transaction.getDecodedResponseBody(), charset);
		}
		catch(IOException e)
		{
			writeBody(transaction.getResponseBody(), charset);
		}
		xmlWriter.endElement();
		// Closes the transaction element, after response was closed above.
		xmlWriter.endElement();
	}

	/**
	 * Null fields write no headers element at all. HttpFields add a first-line CDATA element
	 * before the fields, and each field becomes a header with name and value children in index
	 * order, so the order survives an import.
	 */
	protected void writeHeaders(Fields fields)
	{
		if(fields == null)
		{
			return;
		}
		
		this.xmlWriter.startElement("headers");

		if(fields instanceof HttpFields)
		{
			this.xmlWriter.startElement("first-line");
			this.xmlWriter.writeCData(((HttpFields) fields).getFirstLine());
			this.xmlWriter.endElement();
		}
		int count = fields.getFieldCount();
		for(int i = 0; i < count; i++)
		{
			String name = fields.getFieldName(i);
			String value = fields.getFieldValue(i);
			this.xmlWriter.startElement("header");
			this.xmlWriter.startElement("name");
			this.xmlWriter.writeText(name);
			this.xmlWriter.endElement();
			this.xmlWriter.startElement("value");
			this.xmlWriter.writeText(value);
			this.xmlWriter.endElement();
			this.xmlWriter.endElement();
		}

		this.xmlWriter.endElement();
	}

	/**
	 * Decodes the bytes with the charset and scans for any char outside the XML 1.0 text ranges
	 * (tab, LF, CR, 0x20–0xD7FF, 0xE000–0xFFFD), stopping at the first one. Clean text goes out as
	 * CDATA and is re-encoded with the same charset on import. Otherwise the original bytes are
	 * written as base64, so they survive exactly; for example a zero byte decodes to char 0 and
	 * forces base64.
	 */
	private void writeBody(byte[] body, String charset)
	{
		if(body == null) return;
		this.xmlWriter.startElement("body");

        String text = ContentTypes.decodeText(charset, body);
		
		// any invalid characters?
		int max = text.length();
		boolean hasInvalidChars = false;
		for(int i = 0; i < max; i++)
		{
			char ch = text.charAt(i);
			if(ch != '\t' && ch != '\n' && ch != '\r' && (ch < 0x20 || ch > 0xD7FF) && (ch < 0xE000 || ch > 0xFFFD) && (ch < 0x10000 || ch > 0x10FFFF))
			{
				hasInvalidChars = true;
				break;
			}
		}
		
    	if(!hasInvalidChars)
    	{
    		this.xmlWriter.writeCData(text);
    	}
    	else
    	{
    		// The encoding attribute must follow startElement directly, before any text content.
    		this.xmlWriter.writeAttribute("encoding", "base64");
    		this.xmlWriter.writeText(Base64Codec.encode(body));
    	}

		this.xmlWriter.endElement();
	}

	/**
	 * Applies the same char test as the loop in writeBody, returning true at the first disallowed
	 * char.
	 */
	private static boolean hasInvalidXmlChars(String text)
	{
		int max = text.length();
		for(int i = 0; i < max; i++)
		{
			char ch = text.charAt(i);
			if(ch != '\t' && ch != '\n' && ch != '\r' && (ch < 0x20 || ch > 0xD7FF) && (ch < 0xE000 || ch > 0xFFFD) && (ch < 0x10000 || ch > 0x10FFFF))
			{
				return true;
			}
		}
		
		return false;
	}
    
	/**
	 * InetAddress.toString gives "hostname/literal", or "/literal" when there is no host name; the
	 * importer resolves this form back.
	 */
	private static String formatAddress(InetAddress address)
	{
		if(address == null)
		{
			return null;
		}
		
		return address.toString();
	}

	/**
	 * 0 becomes null so an unset time gets no readable attribute.
	 */
	private static String formatDate(long time)
	{
        if(time == 0)
        {
            return null;
        }
		Date date = new Date(time);
		return ExportDates.formatTimestamp(date);
	}

    /**
     * Writes the raw millis as a decimal string; 0 becomes null so the importer's default of 0
     * applies.
     */
    private static String formatMillis(long time)
    {
        if(time == 0)
        {
            return null;
        }
		return "" + time;
    }
}
