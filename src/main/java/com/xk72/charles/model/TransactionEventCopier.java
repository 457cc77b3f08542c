/*
 * Moves request and response state between proxy events and model transactions.
 * copyEventToTransaction is the core: it copies fields, consumes pending notes and properties from
 * the event, then fires one model change. The per-event copy, start-body and finish entry points
 * end by calling it, while the chunk methods call it at most about once a second. Bodies
 * accumulate in BodyBuffers kept on the transaction and are flushed into it before the copy, so
 * the change event sees them; copyTransactionToEvent goes the other way with fewer fields.
 */
package com.xk72.charles.model;

import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEvent;

import java.util.Iterator;
import java.util.List;

public final class TransactionEventCopier {
	/**
	 * Attribute key under which events carry pending PropertyEntry lists; built in the static
	 * block.
	 */
	public static final String PROPERTIES_ATTRIBUTE;
	private static Class ownClass;

	public static void copyEventToTransaction(Transaction transaction, ProxyEvent proxyevent) {
		transaction.setMethod(proxyevent.getMethod());
		transaction.setProtocol(proxyevent.getProtocol());
		transaction.setHost(proxyevent.getHost());
		transaction.setPort(proxyevent.getPort());
		transaction.setActualPort(proxyevent.getPortOrDefault());
		transaction.setFile(proxyevent.getFile());
		transaction.setProtocolVersion(proxyevent.getProtocolVersion());
		transaction.setStartTime(proxyevent.getStartTime());
		transaction.setEndTime(proxyevent.getEndTime());
		transaction.setRequestTime(proxyevent.getRequestTime());
		transaction.setResponseTime(proxyevent.getResponseTime());
		// Headers are handed over as clone() results, when present, rather than as the event's own
		// Fields instance.
		transaction.setRequestHeader(proxyevent.getRequestHeader() != null ? (Fields) proxyevent.getRequestHeader().clone() : null);
		transaction.setRequestSize(proxyevent.getRequestSize());
		transaction.setRequestHeaderSize(proxyevent.getRequestHeaderSize());
		transaction.setResponseHeader(proxyevent.getResponseHeader() != null ? (Fields) proxyevent.getResponseHeader().clone() : null);
		transaction.setResponseSize(proxyevent.getResponseSize());
		transaction.setResponseHeaderSize(proxyevent.getResponseHeaderSize());
		transaction.setException(proxyevent.getException());
		transaction.setStatus(proxyevent.getStatus());
		transaction.setResponseBodyDecoded(proxyevent.isResponseBodyDecoded());
		transaction.setRequestBodyDecoded(proxyevent.isRequestBodyDecoded());
		transaction.setRemoteAddress(proxyevent.getRemoteAddress());
		transaction.setClientAddress(proxyevent.getClientAddress());
		transaction.setClientPort(proxyevent.getClientPort());
		transaction.setClientLocalPort(proxyevent.getClientLocalPort());
		transaction.setRemoteLocalPort(proxyevent.getRemoteLocalPort());
		// Notes are joined with newlines and appended after any existing notes, then the attribute
		// is removed so the repeated copies made during body transfer do not append them twice;
		// existing "x" plus ["a","b"] gives "x\na\nb".
		List list = proxyevent.getListAttribute("com.xk72.charles.NOTES");
		if (list != null) {
			StringBuffer stringbuffer = new StringBuffer();
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				stringbuffer.append((String) iterator.next());
				if (iterator.hasNext())
					stringbuffer.append('\n');
			}

			String s;
			if ((s = transaction.getNotes()) == null)
				s = stringbuffer.toString();
			else
				s = (new StringBuffer()).append(s).append("\n").append(stringbuffer).toString();
			transaction.setNotes(s);
			proxyevent.removeAttribute("com.xk72.charles.NOTES");
		}
		// Properties land before the change event so listeners see them.
		copyProperties(transaction, proxyevent);
		transaction.fireModelListenerModelChanged(new ModelEvent(transaction));
	}

	/**
	 * Copies back only request, timing, size, status and address fields; actual port, client and
	 * local ports, notes and properties are not written to the event.
	 */
	public static void copyTransactionToEvent(Transaction transaction, ProxyEvent proxyevent) {
		proxyevent.setMethod(transaction.getMethod());
		proxyevent.setProtocol(transaction.getProtocol());
		proxyevent.setHost(transaction.getHost());
		proxyevent.setPort(transaction.getPort());
		proxyevent.setFile(transaction.getFile());
		proxyevent.setProtocolVersion(transaction.getProtocolVersion());
		proxyevent.setStartTime(transaction.getStartTime());
		proxyevent.setEndTime(transaction.getEndTime());
		proxyevent.setRequestTime(transaction.getRequestTime());
		proxyevent.setResponseTime(transaction.getResponseTime());
		proxyevent.setRequestHeader(transaction.getRequestHeader() != null ? (Fields) transaction.getRequestHeader().clone() : null);
		proxyevent.setRequestSize(transaction.getRequestSize());
		proxyevent.setRequestHeaderSize(transaction.getRequestHeaderSize());
		proxyevent.setResponseHeader(transaction.getResponseHeader() != null ? (Fields) transaction.getResponseHeader().clone() : null);
		proxyevent.setResponseSize(transaction.getResponseSize());
		proxyevent.setResponseHeaderSize(transaction.getResponseHeaderSize());
		proxyevent.setException(transaction.getException());
		proxyevent.setStatus(transaction.getStatus());
		proxyevent.setResponseBodyDecoded(transaction.isResponseBodyDecoded());
		proxyevent.setRequestBodyDecoded(transaction.isRequestBodyDecoded());
		proxyevent.setRemoteAddress(transaction.getRemoteAddress());
		proxyevent.setClientAddress(transaction.getClientAddress());
	}

	private static void copyProperties(Transaction transaction, ProxyEvent proxyevent) {
		// Each PropertyEntry becomes a transaction property via putProperty, such as the Select
		// flag a repeat attaches; removing the attribute afterwards keeps a later copy from
		// applying it again.
		List list = proxyevent.getListAttribute(PROPERTIES_ATTRIBUTE);
		if (list != null) {
			PropertyEntry propertyentry;
			for (Iterator iterator = list.iterator(); iterator.hasNext(); transaction.putProperty(propertyentry.getName(),
					propertyentry.getValue()))
				propertyentry = (PropertyEntry) iterator.next();

			proxyevent.removeAttribute(PROPERTIES_ATTRIBUTE);
		}
	}

	/**
	 * HTTP, SSL and tunnel events all take the same full copy.
	 */
	public static void copyHttpEvent(Transaction transaction, ProxyEvent proxyevent) {
		copyEventToTransaction(transaction, proxyevent);
	}

	public static void copySslEvent(Transaction transaction, ProxyEvent proxyevent) {
		copyEventToTransaction(transaction, proxyevent);
	}

	public static void copyTunnelEvent(Transaction transaction, ProxyEvent proxyevent) {
		copyEventToTransaction(transaction, proxyevent);
	}

	public static void appendRequestChunk(Transaction transaction, ProxyEvent proxyevent) {
		BodyBuffer bodybuffer;
		// The request buffer is created on the first chunk when no start-body call made one.
		if ((bodybuffer = transaction.requestBodyHolder) == null)
			bodybuffer = transaction.requestBodyHolder = new BodyBuffer();
		bodybuffer.append(proxyevent.getReceivingBuffer(), proxyevent.getReceivingBufferLength());
		// Refreshes fields, and so fires a change event, only when over 1000 ms have passed since
		// the last refresh: with the last at 5000, a chunk at 5800 just buffers and one at 6001
		// copies.
		if (System.currentTimeMillis() - transaction.timestamp > 1000L) {
			copyEventToTransaction(transaction, proxyevent);
			transaction.timestamp = System.currentTimeMillis();
		}
	}

	public static void startRequestBody(Transaction transaction, ProxyEvent proxyevent) {
		// A non-null receiving buffer replaces any existing holder with a fresh buffer seeded with
		// that data; otherwise the current holder, if any, is kept and flushed.
		if (proxyevent.getReceivingBuffer() != null) {
			BodyBuffer bodybuffer = new BodyBuffer();
			bodybuffer.append(proxyevent.getReceivingBuffer(), proxyevent.getReceivingBufferLength());
			transaction.requestBodyHolder = bodybuffer;
		}
		// Flushing before the copy puts the body on the transaction before the change event fires.
		flushRequestBody(transaction);
		copyEventToTransaction(transaction, proxyevent);
	}

	public static void appendResponseChunk(Transaction transaction, ProxyEvent proxyevent) {
		BodyBuffer bodybuffer;
		if ((bodybuffer = transaction.responseBodyHolder) == null)
			bodybuffer = transaction.responseBodyHolder = new BodyBuffer();
		bodybuffer.append(proxyevent.getReceivingBuffer(), proxyevent.getReceivingBufferLength());
		// Same one-second throttle as request chunks, sharing the transaction's timestamp.
		if (System.currentTimeMillis() - transaction.timestamp > 1000L) {
			copyEventToTransaction(transaction, proxyevent);
			transaction.timestamp = System.currentTimeMillis();
		}
	}

	public static void startResponseBody(Transaction transaction, ProxyEvent proxyevent) {
		if (proxyevent.getReceivingBuffer() != null) {
			BodyBuffer bodybuffer = new BodyBuffer();
			bodybuffer.append(proxyevent.getReceivingBuffer(), proxyevent.getReceivingBufferLength());
			transaction.responseBodyHolder = bodybuffer;
		}
		flushResponseBody(transaction);
		copyEventToTransaction(transaction, proxyevent);
	}

	public static void finishTransaction(Transaction transaction, ProxyEvent proxyevent) {
		// Both bodies are flushed first so the final copy and its change event include them.
		flushRequestBody(transaction);
		flushResponseBody(transaction);
		copyEventToTransaction(transaction, proxyevent);
	}

	private static void flushRequestBody(Transaction transaction) {
		BodyBuffer bodybuffer;
		if ((bodybuffer = transaction.requestBodyHolder) != null) {
			// finish() runs before the content check; an empty buffer leaves any existing body on
			// the transaction untouched.
			bodybuffer.finish();
			if (bodybuffer.hasContent())
				transaction.setRequestBody(bodybuffer.getContent());
		}
	}

	private static void flushResponseBody(Transaction transaction) {
		BodyBuffer bodybuffer;
		if ((bodybuffer = transaction.responseBodyHolder) != null) {
			bodybuffer.finish();
			if (bodybuffer.hasContent())
				transaction.setResponseBody(bodybuffer.getContent());
		}
	}

	static {
		// Builds the key as this class's name plus ".TRANSACTION_PROPERTIES", resolving the class
		// through an empty array's component type and caching it in ownClass.
		StringBuffer stringbuffer = new StringBuffer();
		Class class1;
		if ((class1 = ownClass) == null)
			class1 = ownClass = (new TransactionEventCopier[0]).getClass().getComponentType();
		PROPERTIES_ATTRIBUTE = stringbuffer.append(class1.getName()).append(".TRANSACTION_PROPERTIES").toString();
	}
}
