/*
 * Serializes a session's transactions as an HTTP Archive JSON document. write collects and orders
 * transactions, wraps the stream in a UTF-8 writer and hands a JSONWriter to writeLog, which emits
 * the log object and one entry per transaction with both start and end times. Each entry is
 * assembled by writeRequest, writeResponse and writeTimings, which use the helpers for headers,
 * cookies, query or form parameters and multipart parts. Every helper appends to the same
 * JSONWriter, so each must close the objects and arrays it opens and write exactly one value after
 * a key its caller wrote.
 */
package com.xk72.charles.export;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.lib.FormData;
import com.xk72.charles.lib.cookie.Cookie;
import com.xk72.charles.lib.cookie.SetCookie;
import com.xk72.charles.lib.multipart.MultipartAttachment;
import com.xk72.charles.lib.multipart.MultipartBody;
import com.xk72.charles.lib.multipart.MultipartNameValue;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.StartTimeComparator;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.codec.Base64Codec;
import com.xk72.proxy.http.HttpFields;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONWriter;

public final class HarExporter extends ExportFormat
{

	/**
	 * Written as the log's version field.
	 */
	private static final String harVersion = "1.2";
	private static String extension = "har";
	private static String description = "HTTP Archive";
	/**
	 * Z writes the zone offset as a sign and four digits, so a time at offset +0100 ends in
	 * something like T14:30:00+0100.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

	public final String getExtension()
	{
		return extension;
	}

	public final String getDescription()
	{
		return description;
	}

	public final void write(Session session, OutputStream out) throws IOException
	{
		TransactionCollector tc;
		(tc = new TransactionCollector()).addNode(session);
		List transactions;
		Collections.sort(transactions = tc.getTransactions(), new StartTimeComparator());
		// UTF-8 is fixed so that non-ASCII header and body text is encoded the same way whatever
		// the platform default is.
		OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
		JSONWriter jsonWriter = new JSONWriter(writer);
		try
		{
			writeLog(jsonWriter, transactions);
		}
		catch(JSONException e)
		{
			// JSON errors are rethrown as IOException to fit the write signature.
			throw new IOException(e);
		}
		writer.close();
	}

	private void writeLog(JSONWriter jsonWriter, List transactions) throws JSONException
	{
		jsonWriter.object();
		jsonWriter.key("log");
		jsonWriter.object();
		jsonWriter.key("version").value(harVersion);
		// The creator object carries a fixed name and the running version name from
		// CharlesContext.
		jsonWriter.key("creator").object().key("name").value("Charles Proxy").key("version").value(CharlesContext.getInstance().getVersionName()).endObject();
		jsonWriter.key("entries");
		jsonWriter.array();
		Iterator i = transactions.iterator();
		do
		{
			if(!i.hasNext())
			{
				break;
			}
			Transaction t;
			// Only transactions with both a start and an end time are written as entries
			if((t = (Transaction)i.next()).getStartTime() != 0L && t.getEndTime() != 0L)
			{
				jsonWriter.object();
				jsonWriter.key("startedDateTime").value(dateFormat.format(new Date(t.getStartTime())));
				// time is the whole span from start to end; writeTimings splits this same span
				// into phases.
				jsonWriter.key("time").value(t.getEndTime() - t.getStartTime());
				jsonWriter.key("request");
				writeRequest(t, jsonWriter);
				jsonWriter.key("response");
				writeResponse(t, jsonWriter);
				// serverIPAddress and comment are left out entirely when absent, rather than
				// written as null.
				if(t.getRemoteAddress() != null)
				{
					jsonWriter.key("serverIPAddress").value(t.getRemoteAddress().getHostAddress());
				}
				if(t.getNotes() != null)
				{
					jsonWriter.key("comment").value(t.getNotes());
				}
				// cache is written as an empty object; no cache data is exported.
				jsonWriter.key("cache").object().endObject();
				jsonWriter.key("timings");
				writeTimings(t, jsonWriter);
				jsonWriter.endObject();
			}
		} while(true);
		jsonWriter.endArray();
		jsonWriter.endObject();
		jsonWriter.endObject();
	}

	// Phases that are not recorded are written as -1
	private static void writeTimings(Transaction t, JSONWriter jsonWriter) throws JSONException
	{
		// blocked, dns and connect are always -1. For example, start 1000, request 1020, response
		// 1150 and end 1300 give send 20, wait 130 and receive 150, which add up to the entry time
		// of 300. wait needs both request and response times; receive needs only the response
		// time.
		jsonWriter.object();
		jsonWriter.key("blocked").value(-1L);
		jsonWriter.key("dns").value(-1L);
		jsonWriter.key("connect").value(-1L);
		if(t.getRequestTime() != 0L)
		{
			jsonWriter.key("send").value(t.getRequestTime() - t.getStartTime());
		} else
		{
			jsonWriter.key("send").value(-1L);
		}
		if(t.getRequestTime() != 0L && t.getResponseTime() != 0L)
		{
			jsonWriter.key("wait").value(t.getResponseTime() - t.getRequestTime());
		} else
		{
			jsonWriter.key("wait").value(-1L);
		}
		if(t.getResponseTime() != 0L)
		{
			jsonWriter.key("receive").value(t.getEndTime() - t.getResponseTime());
		} else
		{
			jsonWriter.key("receive").value(-1L);
		}
		jsonWriter.endObject();
	}

	private void writeRequest(Transaction t, JSONWriter jsonWriter) throws JSONException
	{
		jsonWriter.object();
		jsonWriter.key("method").value(t.getMethod());
		try
		{
			// If the URL cannot be built, the exception is swallowed and the url key is left out.
			Object url = t.toURL();
			jsonWriter.key("url").value(url);
		}
		catch(MalformedURLException e) { }
		jsonWriter.key("httpVersion").value(t.getProtocolVersion());
		jsonWriter.key("cookies");
		// The request header may be null; writeCookies and writeNameValues then write JSON null
		// for these keys.
		writeCookies(t.getRequestHeader(), jsonWriter);
		jsonWriter.key("headers");
		writeNameValues(t.getRequestHeader(), jsonWriter);
		if(t.getQuery() != null)
		{
			jsonWriter.key("queryString");
			// Query pairs are decoded with the request header's charset, or with a null charset
			// when there is no header.
			writeQueryParams(new FormData(t.getQuery() != null ? t.getQuery() : "", t.getRequestHeader() != null ? ContentTypes.getCharset(t.getRequestHeader()) : null), jsonWriter);
		} else
		{
			// Without a query, an empty array is still written so the key is always present.
			jsonWriter.key("queryString");
			jsonWriter.array();
			jsonWriter.endArray();
		}
		if(t.hasRequestBody())
		{
			// postData is written whenever a body exists, but mimeType and params appear only when
			// a request header is present; url-encoded forms are checked before multipart.
			jsonWriter.key("postData");
			jsonWriter.object();
			if(t.getRequestHeader() != null)
			{
				jsonWriter.key("mimeType").value(ContentTypes.getContentType(t.getRequestHeader()));
				if(FormData.isFormUrlEncoded(t.getRequestHeader()))
				{
					FormData formData = new FormData(t.getDecodedRequestBodyAsString(), ContentTypes.getCharset(t.getRequestHeader()));
					jsonWriter.key("params");
					writeQueryParams(formData, jsonWriter);
				} else
				if(MultipartBody.isMultipart(t.getRequestHeader()))
				{
					try
					{
						// The params key is written only after the multipart body parses, so an
						// IOException leaves postData holding just its mimeType.
						MultipartBody multipartData = new MultipartBody(t.getDecodedRequestBodyStream(), ContentTypes.getContentType(t.getRequestHeader()));
						jsonWriter.key("params");
						writeMultipartParams(multipartData, jsonWriter);
					}
					catch(IOException e) { }
				}
			}
			jsonWriter.endObject();
		}
		jsonWriter.key("headersSize").value(t.getRequestHeaderSize());
		jsonWriter.key("bodySize").value(t.getRequestSize());
		jsonWriter.endObject();
	}

	private void writeResponse(Transaction t, JSONWriter jsonWriter) throws JSONException
	{
		jsonWriter.object();
		jsonWriter.key("status").value(t.getResponseStatus());
		// statusText is added only for HttpFields headers whose first line parses; a
		// ProxyException drops it.
		if(t.getResponseHeader() instanceof HttpFields)
			try
			{
				Object statusText = ((HttpFields)t.getResponseHeader()).parseResponseFirstLine().getStatusText();
				jsonWriter.key("statusText").value(statusText);
			}
			catch(ProxyException e) { }
		jsonWriter.key("httpVersion").value(t.getResponseProtocolVersion());
		jsonWriter.key("cookies");
		writeCookies(t.getResponseHeader(), jsonWriter);
		jsonWriter.key("headers");
		writeNameValues(t.getResponseHeader(), jsonWriter);
		jsonWriter.key("content");
		jsonWriter.object();
		jsonWriter.key("size").value(t.getDecodedResponseSize());
		long compression;
		// compression is the decoded size minus the transferred size, written only when positive;
		// 10000 bytes decoded from 2500 sent gives 7500.
		if((compression = t.getDecodedResponseSize() - t.getResponseSize()) > 0L)
		{
			jsonWriter.key("compression").value(compression);
		}
		if(t.getResponseHeader() != null)
		{
			String contentType;
			// mimeType is left out when there is no response header, and is an empty string when
			// no content type is found.
			jsonWriter.key("mimeType").value((contentType = ContentTypes.getContentType(t.getResponseHeader())) != null ? ((Object) (contentType)) : "");
		}
		if(t.hasResponseBody())
		{
			String responseContentType;
			// Text bodies are written as-is, everything else is base64 encoded
			if((responseContentType = t.getResponseHeader() != null ? ContentTypes.getBaseContentType(t.getResponseHeader()) : "") != null && responseContentType.startsWith("text/"))
			{
				jsonWriter.key("text").value(t.getDecodedResponseBodyAsString());
			} else
			{
				// Without a response header the base type is the empty string, so the body takes
				// this base64 path; an IOException here leaves out both text and encoding.
				try
				{
					Object encodedBody = Base64Codec.encode(t.getDecodedResponseBody());
					jsonWriter.key("text").value(encodedBody);
					jsonWriter.key("encoding").value("base64");
				}
				catch(IOException e) { }
			}
		}
		jsonWriter.endObject();
		// redirectURL is always written, taken from the Location header or set to an empty string.
		if(t.getResponseHeader() != null && t.getResponseHeader().get("Location") != null)
			jsonWriter.key("redirectURL").value(t.getResponseHeader().get("Location"));
		else
			jsonWriter.key("redirectURL").value("");
		jsonWriter.key("headersSize").value(t.getResponseHeaderSize());
		jsonWriter.key("bodySize").value(t.getResponseSize());
		jsonWriter.endObject();
	}

	/**
	 * Each part becomes an object with its name; attachments add fileName, contentType and base64
	 * bytes, while other parts write their value directly.
	 */
	private static void writeMultipartParams(MultipartBody multipartData, JSONWriter jsonWriter) throws JSONException
	{
		jsonWriter.array();
		int i = 0;
		int partCount = multipartData.size();
		do
		{
			if(i >= partCount)
			{
				break;
			}
			jsonWriter.object();
			MultipartNameValue pair;
			jsonWriter.key("name").value((pair = multipartData.getPart(i)).getName());
			if(pair.isAttachment())
			{
				MultipartAttachment attachment;
				jsonWriter.key("fileName").value((attachment = (MultipartAttachment)pair.getValue()).getClientFileName());
				jsonWriter.key("contentType").value(attachment.getContentType());
				jsonWriter.key("value").value(Base64Codec.encode(attachment.getBytes()));
			} else
			{
				jsonWriter.key("value").value(pair.getValue());
			}
			jsonWriter.endObject();
			i++;
		} while(true);
		jsonWriter.endArray();
	}

	/**
	 * Pairs are written in index order, and a null value becomes an empty string so every pair has
	 * a value field.
	 */
	private static void writeQueryParams(FormData formData, JSONWriter jsonWriter) throws JSONException
	{
		jsonWriter.array();
		int i = 0;
		int pairCount = formData.size();
		do
		{
			if(i >= pairCount)
			{
				break;
			}
			jsonWriter.object();
			jsonWriter.key("name").value(formData.getPair(i).getName());
			String value;
			jsonWriter.key("value").value((value = formData.getPair(i).getValue()) != null ? ((Object) (value)) : "");
			jsonWriter.endObject();
			i++;
		} while(true);
		jsonWriter.endArray();
	}

	/**
	 * Fields are written as name/value objects in index order; null fields write a JSON null so
	 * the key the caller already wrote still receives a value.
	 */
	private static void writeNameValues(Fields fields, JSONWriter jsonWriter) throws JSONException
	{
		if(fields != null)
		{
			jsonWriter.array();
			int i = 0;
			int fieldCount = fields.getFieldCount();
			do
			{
				if(i >= fieldCount)
				{
					break;
				}
				jsonWriter.object();
				jsonWriter.key("name").value(fields.getFieldName(i));
				jsonWriter.key("value").value(fields.getFieldValue(i));
				jsonWriter.endObject();
				i++;
			} while(true);
			jsonWriter.endArray();
		} else
		{
			jsonWriter.value((Object)null);
		}
	}

	/**
	 * Cookie and Set-Cookie values are both parsed from the same fields into one array, Cookie
	 * entries first; the endObject in each for-update clause closes an object after its fields are
	 * written.
	 */
	private static void writeCookies(Fields fields, JSONWriter jsonWriter) throws JSONException
	{
		if(fields != null)
		{
			jsonWriter.array();
			Cookie cookie;
			for(Iterator i = Cookie.parseCookies(fields).iterator(); i.hasNext(); jsonWriter.endObject())
			{
				jsonWriter.object();
				jsonWriter.key("name").value((cookie = (Cookie)i.next()).getName());
				jsonWriter.key("value").value(cookie.getValue());
				jsonWriter.key("path").value(cookie.getPath());
				jsonWriter.key("domain").value(cookie.getDomain());
			}

			SetCookie setCookie;
			for(Iterator i$ = SetCookie.parseSetCookieHeaders(fields).iterator(); i$.hasNext(); jsonWriter.endObject())
			{
				jsonWriter.object();
				jsonWriter.key("name").value((setCookie = (SetCookie)i$.next()).getName());
				jsonWriter.key("value").value(setCookie.getValue());
				jsonWriter.key("path").value(setCookie.getPath());
				jsonWriter.key("domain").value(setCookie.getDomain());
				jsonWriter.key("expires").value(setCookie.getExpires());
				jsonWriter.key("secure").value(setCookie.isSecure());
				jsonWriter.key("comment").value(setCookie.getComment());
				jsonWriter.key("_maxAge").value(setCookie.getMaxAge());
			}

			jsonWriter.endArray();
		} else
		{
			jsonWriter.value((Object)null);
		}
	}
}
