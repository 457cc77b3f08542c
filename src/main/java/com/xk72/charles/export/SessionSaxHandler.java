/*
 * Rebuilds a Session from the SAX events of a saved XML session, acting as the element handler
 * that the importer's parser drives. startElement opens a Transaction from the transaction
 * element's attributes and records whether request or response content follows. endElement
 * assembles headers and bodies from the collected text and adds the finished transaction to the
 * session on its closing tag. The two methods share state across calls: the current transaction,
 * the request/response state, the Fields being built, the pending header name and value, and the
 * charset and body encoding from the latest opening tags. Events must arrive in document order,
 * and the first element must be the root.
 */
package com.xk72.charles.export;

import com.xk72.charles.gui.transaction.summary.SummaryTab;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.lib.ElementHandler;
import com.xk72.proxy.Fields;
import com.xk72.proxy.codec.Base64Codec;
import com.xk72.proxy.http.HttpFields;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

final class SessionSaxHandler implements ElementHandler
{
	/**
	 * Receives each completed transaction in endElement; it is the caller's Session, filled in
	 * place.
	 */
	private Session session;
	/**
	 * The transaction being built; each transaction start tag replaces it, so later request,
	 * response and body events apply to the most recent one.
	 */
	private Transaction transaction;
	/**
	 * False until the first element arrives; that element must be the root, or parsing stops.
	 */
	private boolean sawRoot;
	/**
	 * Headers collected for the current headers element; null between headers elements, created by
	 * the first header or first-line end tag, and cleared once handed to the transaction.
	 */
	private Fields fields;
	private static final int REQUEST_STATE = 1;
	private static final int RESPONSE_STATE = 2;
	/**
	 * 0 until a request or response start tag; it keeps its last value, so content after a
	 * response tag still counts as response content.
	 */
	private int state;
	/**
	 * Set by the name and value end tags and consumed by the header end tag, which pairs them.
	 */
	private String headerName;
	private String headerValue;
	/**
	 * Taken from the latest request or response tag; used to turn a plain-text body back into
	 * bytes.
	 */
	private String charset;
	/**
	 * Taken from the latest body start tag; null means the body is plain text.
	 */
	private String bodyEncoding;
	private XmlSessionImporter importer;
	
	public SessionSaxHandler(XmlSessionImporter importer, Session session)
	{
		this.session = session;
	}

	public final void startElement(String name, Attributes attributes) throws SAXException
	{
		// The first element must be the root; it carries no data, so it is consumed here.
		if(!sawRoot)
		{
			if(name.equals("charles-session"))
			{
				sawRoot = true;
				
				return;
			}
			else
			{
				throw new SAXException("XML document is not a Charles session");
			}
		}
		
		if(name.equals("transaction"))
		{
			// Missing or bad attributes fall back through the helpers: ports become -1, times 0
			// and addresses null, while string attributes are passed through as null.
			transaction = new Transaction();
			transaction.setStatus(Transaction.statusCode(attributes.getValue("status")));
			transaction.setMethod(attributes.getValue("method"));
			transaction.setProtocolVersion(attributes.getValue("protocolVersion"));
			transaction.setProtocol(attributes.getValue("protocol"));
			transaction.setHost(attributes.getValue("host"));
			transaction.setPort(parseInt(attributes.getValue("port")));
			transaction.setActualPort(parseInt(attributes.getValue("actualPort")));
			transaction.setPath(attributes.getValue("path"));
            transaction.setQuery(attributes.getValue("query"));
			transaction.setRemoteAddress(parseAddress(attributes.getValue("remoteAddress")));
			transaction.setClientAddress(parseAddress(attributes.getValue("clientAddress")));
			transaction.setStartTime(parseMillis(attributes.getValue("startTimeMillis")));
			transaction.setRequestTime(parseMillis(attributes.getValue("requestTimeMillis")));
			transaction.setResponseTime(parseMillis(attributes.getValue("responseTimeMillis")));
			transaction.setEndTime(parseMillis(attributes.getValue("endTimeMillis")));
		}
		else if(name.equals("request"))
		{
			this.state = REQUEST_STATE;
			this.charset = attributes.getValue("charset");
			// Unlike the transaction attributes, these sizes are parsed strictly, so a missing or
			// non-numeric value throws NumberFormatException and ends the import.
			this.transaction.setRequestHeaderSize(Integer.parseInt(attributes.getValue("headers")));
			this.transaction.setRequestSize(Long.parseLong(attributes.getValue("body")));
		}
		else if(name.equals("response"))
		{
			this.state = RESPONSE_STATE;
			this.charset = attributes.getValue("charset");
			this.transaction.setResponseHeaderSize(Integer.parseInt(attributes.getValue("headers")));
			this.transaction.setResponseSize(Long.parseLong(attributes.getValue("body")));
		}
		else if(name.equals("body"))
		{
			this.bodyEncoding = attributes.getValue("encoding");
		}
	}

	/**
	 * Returns -1 for null, empty or non-numeric input; for example "8080" gives 8080 and "" or
	 * "abc" gives -1, the same -1 the exporter uses for "no port".
	 */
	private static int parseInt(String s)
	{
		if(s == null || s.length() == 0)
		{
			return -1;
		}

		try
		{
			return Integer.parseInt(s);
		}
		catch(NumberFormatException e)
		{
			return -1;
		}
	}

	/**
	 * Blank or unresolvable addresses yield null, so the transaction is left without that address
	 * rather than failing the import.
	 */
	private static InetAddress parseAddress(String s)
	{
		if(s == null || s.length() == 0)
		{
			return null;
		}

		try
		{
			return SummaryTab.resolveHostWithPort(s);
		}
		catch(UnknownHostException e)
		{
			return null;
		}
	}
	
	/**
	 * Absent or non-numeric times become 0, which the exporter treats as unset and omits, so an
	 * unset time survives a round trip.
	 */
	private static long parseMillis(String s)
	{
		if(s == null || s.length() == 0)
		{
			return 0;
		}
		
		try
		{
			return Long.parseLong(s);
		}
		catch(NumberFormatException e)
		{
			return 0;
		}
	}
	
	public final void endElement(String name, String value) throws SAXException
	{
		// The transaction is added only on its closing tag, after its request and response
		// children have been applied.
		if(name.equals("transaction"))
		{
			session.addTransaction(transaction);
		}
		else if(name.equals("headers"))
		{
			// Headers belong to whichever of request or response was opened last.
			if(state == REQUEST_STATE)
			{
				transaction.setRequestHeader(fields);
			}
			else if(state == RESPONSE_STATE)
			{
				transaction.setResponseHeader(fields);
			}
			else
			{
				throw new SAXException("Headers element occurred outside request or response");
			}

			// Reset so the next headers element starts with a fresh Fields object.
			fields = null;
		}
		else if(name.equals("first-line"))
		{
			// A first-line may follow header elements; if plain Fields already exist, their
			// entries are copied into new HttpFields so none are lost. For example, two header
			// elements followed by first-line give one HttpFields holding both fields plus the
			// line.
			if(fields == null)
			{
				fields = new HttpFields();
			}
			else if(!(fields instanceof HttpFields))
			{
				HttpFields httpHeader = new HttpFields();
				httpHeader.concat(fields);
				fields = httpHeader;
			}
			
			((HttpFields) fields).setFirstLine(value);
		}
		else if(name.equals("header"))
		{
			// A header with no Fields yet starts plain Fields; a later first-line upgrades them.
			if(fields == null)
			{
				fields = new Fields();
			}
			
			fields.addField(headerName, headerValue);

			// Cleared so a header lacking a name or value element does not reuse the previous
			// pair.
			headerValue = null;
			headerName = null;
		}
		else if(name.equals("name"))
		{
			// The name and value end tags only record their text; the header end tag adds the
			// pair.
			this.headerName = value;
		}
		else if(name.equals("value"))
		{
			this.headerValue = value;
		}
		else if(name.equals("body"))
		{
            byte[] body;
            // Mirrors the exporter: a base64 body is decoded to exact bytes, and a text body is
            // re-encoded with the charset of the enclosing request or response.
            if(bodyEncoding != null)
            {
                if(bodyEncoding.equals("base64"))
                {
                    try
                    {
                        body = Base64Codec.decode(value);
                    }
                    catch(IllegalArgumentException e)
                    {
                        // This is not a SAXException, so the importer's catch does not wrap it.
                        throw new IllegalArgumentException("Malformed base 64 encoding");
                    }
                }
                else
                {
                    throw new IllegalArgumentException("Unsupported body encoding: " + bodyEncoding);
                }
            }
            else
            {
                body = ContentTypes.encodeString(charset, value);
            }

            if(this.state == REQUEST_STATE)
			{
				transaction.setRequestBody(body);
				// The exporter writes the decoded body when it can, so imported bytes are flagged
				// as already decoded.
				transaction.setRequestBodyDecoded(true);
			}
			else if(this.state == RESPONSE_STATE)
			{
				transaction.setResponseBody(body);
				transaction.setResponseBodyDecoded(true);
			}
			else
			{
				throw new SAXException("Headers element occurred outside request or response");
			}
		}
	}

}
