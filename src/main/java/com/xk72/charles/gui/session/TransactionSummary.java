/*
 * Produces a short label for a transaction and caches it per transaction in a weak map, so an
 * entry can be dropped once its transaction is no longer strongly referenced. For AMF requests the
 * label is the method targets joined by commas, and for JSON requests it is the body's "method"
 * field. For responses it is the image dimensions, or the Flash movie's size, version and frame
 * rate. A null result is not cached, so it is recomputed on every call.
 */
package com.xk72.charles.gui.session;

import com.xk72.amf.rpc.AMFRPC$AMFMethodList;
import com.xk72.charles.gui.lib.ImageInfo;
import com.xk72.charles.gui.transaction.viewers.json.JsonViewerBase;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.io.IOException;
import java.util.Iterator;
import java.util.WeakHashMap;

import org.json.JSONException;

public final class TransactionSummary {

	private static WeakHashMap summaryCache = new WeakHashMap();

	public static Object getSummary(Transaction t) {
		synchronized (summaryCache) {
			// The lookup and the later put use separate lock sections, so two threads may both
			// compute a summary for the same transaction.
			if (summaryCache.containsKey(t)) return summaryCache.get(t);
		}
		Object o = computeSummary(t);
		if (o != null) {
			synchronized (summaryCache) {
				summaryCache.put(t, o);
			}
		}
		return o;
	}

	private static Object computeSummary(Transaction t) {
		try {
			// Holds the transaction's monitor while its headers and bodies are read.
			synchronized (t) {
				Fields f;
				String s;
				if ((f = t.getRequestHeader()) != null && t.hasRequestBody()) {
					if ((s = ContentTypes.getBaseContentType(f)) != null) {
						if (s.equals("application/x-amf") || s.equals("application/x-amf3-object")) {
							com.xk72.amf.AMFContext dd = new com.xk72.amf.AMFContext();
							AMFRPC$AMFMethodList ml = com.xk72.amf.rpc.AMFRPC.getMethods(t, com.xk72.amf.rpc.AMFRPC.decodeRequest(t.getDecodedRequestBody(), dd), null);
							StringBuffer sb = new StringBuffer();
							for (Iterator i = ml.iterator(); i.hasNext();) {
								com.xk72.amf.rpc.AMFRPCMethod method = (com.xk72.amf.rpc.AMFRPCMethod) i.next();
								if (sb.length() > 0) sb.append(", ");
								sb.append(method.getTarget());
							}
							return sb.toString();
						}
					}
					if (JsonViewerBase.isJsonContent(f, null, t.getPath())) {
						try {
							org.json.JSONObject o = new org.json.JSONObject(ContentTypes.decodeText(f, t.getDecodedRequestBody()));
							// If the "method" key is missing or the body is not a JSON object,
							// JSONException is swallowed and the code goes on to the response
							// checks.
							return o.getString("method");
						}
						catch (JSONException e) {
						}
					}
				}
				if ((f = t.getResponseHeader()) != null && t.hasResponseBody()) {
					com.xk72.charles.gui.lib.ImageInfo ii;
					if ((s = ContentTypes.guessMimeType(f, t.getPath())) != null) {
						if (s.startsWith("image/")) {
							ii = new com.xk72.charles.gui.lib.ImageInfo();
							ii.read(t.getDecodedResponseBodyStream());
							// An image whose header cannot be read falls through to the Flash
							// check below.
							if (ii.isValid()) return ii.getWidth() + "x" + ii.getHeight();
						}
					}
					if ((s != null && s.equals("application/x-shockwave-flash")) || org.lanreren.swf.SwfHeader.isSwfStream(t.getDecodedResponseBodyStream())) {
						// For a 10000 by 7500 twip frame at version 9, the label begins "500x375
						// v9".
						org.lanreren.swf.SwfHeader swf = new org.lanreren.swf.SwfHeader();
						swf.read((t.getDecodedResponseBodyStream()));
						// frame size is stored in twips (1/20 pixel)
						return "" + (swf.getFrameSize().getWidth() / 20L) + "x" + (swf.getFrameSize().getHeight() / 20L) + " v" + swf.getVersion() + " " + swf.getFrameRate() + "fps";
					}
				}
			}
		}
		catch (IOException ex) {
		}
		// This is reached when no content type matched, when parsing failed, or when an
		// IOException was thrown.
		return null;
	}
}
