/*
 * Replays a stored Transaction through a new DummyProxyServer, firing proxy listener events along
 * the way. Each repeat builds the server, creates and announces a ProxyEvent, connects plainly or
 * over TLS, and pushes the saved request through a ProxyHttpExchange whose client output is
 * discarded, so results surface only through listener events. Connection resets and broken pipes
 * count as completion; other failures are reported as transaction exceptions, and every caught
 * exception is rethrown.
 */
package com.xk72.charles.repeat;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxyManager;
import com.xk72.charles.model.PropertyEntry;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionEventCopier;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyServer;
import com.xk72.proxy.server.ProxyCore;
import com.xk72.proxy.server.DummyProxyServer;
import com.xk72.proxy.http.ProxyHttpExchange;
import com.xk72.proxy.http.ProxyRemoteConnection;
import com.xk72.proxy.io.ChunkWriter;
import com.xk72.proxy.io.HeaderLineReader;
import com.xk72.proxy.io.NullOutputStream;
import com.xk72.proxy.ssl.SslRemoteConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;

public abstract class BaseRepeater {
	/**
	 * Read timeout set on the remote socket after connecting: 300000 ms is five minutes.
	 */
	private static final int SOCKET_TIMEOUT_MILLIS = 300000;

	/**
	 * Hook called in createEvent before the connect event fires, letting subclasses set event
	 * attributes that listeners will see; does nothing here.
	 */
	protected void prepareEvent(Transaction transaction, ProxyServer proxyserver, ProxyEvent proxyevent) {
	}

	/**
	 * When flag is true, the event carries a Select property for the resulting transaction.
	 */
	protected final ProxyEvent repeatHttp(Transaction transaction, boolean flag) throws ProxyException, IOException {
		ProxyCore proxy;
		ProxyEvent proxyevent;
		ProxyRemoteConnection connection;
		proxy = createProxyChain(transaction);
		proxyevent = createEvent(transaction, proxy, flag);
		connection = new ProxyRemoteConnection(proxy);
		try {
			connection.connect(proxyevent);
			Socket socket;
			socket = connection.getSocket();
			socket.setSoTimeout(SOCKET_TIMEOUT_MILLIS);
			// A stored request body is replayed through a HeaderLineReader; without one the
			// exchange gets null.
			InputStream inputstream = transaction.getRequestBodyStream();
			ProxyHttpExchange exchange;
			// Response bytes go to a ChunkWriter over a NullOutputStream, so nothing is written to
			// any client; the matchesName result tells the exchange whether the request targets
			// this proxy's own name.
			exchange = new ProxyHttpExchange(proxy, proxyevent, false, inputstream != null ? new HeaderLineReader(inputstream) : null,
					new ChunkWriter(new NullOutputStream()), connection,
					proxy.matchesName(proxyevent.getHost(), proxyevent.getProtocol()), false);
			exchange.processRequest();
			return proxyevent;
		}
		catch (SocketException socketexception) {
			// SocketException is caught before IOException because it is a subclass; a reset
			// counts as completion, anything else is recorded as a failure, and the exception is
			// rethrown either way.
			try {
				handleSocketFailure(proxy, proxyevent, socketexception);
			}
			catch (SocketException socketexception1) {
				recordFailure(proxy, proxyevent, socketexception);
			}
			throw socketexception;
		}
		catch (IOException ioexception) {
			try {
				handleIoFailure(proxy, proxyevent, ioexception);
			}
			catch (IOException ioexception1) {
				recordFailure(proxy, proxyevent, ioexception);
			}
			throw ioexception;
		}
		catch (ProxyException proxyexception) {
			recordFailure(proxy, proxyevent, proxyexception);
			throw proxyexception;
		}
		finally {
			// Close errors are ignored so release() still runs and the original outcome stands.
			try {
				connection.close();
			} catch (IOException ioexception2) {
			}
			proxy.release();
		}
	}

	protected final ProxyEvent repeatHttps(Transaction transaction, boolean flag) throws ProxyException, IOException {
		ProxyCore proxy;
		ProxyEvent proxyevent;
		SslRemoteConnection sslremoteconnection;
		proxy = createProxyChain(transaction);
		proxyevent = createEvent(transaction, proxy, flag);
		sslremoteconnection = new SslRemoteConnection(proxy, proxyevent);
		try {
			sslremoteconnection.connect(proxyevent);
			Socket socket;
			socket = sslremoteconnection.getSocket();
			socket.setSoTimeout(SOCKET_TIMEOUT_MILLIS);
			InputStream inputstream = transaction.getRequestBodyStream();
			ProxyHttpExchange exchange;
			// For HTTPS no own-name check is made; false is passed instead.
			exchange = new ProxyHttpExchange(proxy, proxyevent, false, inputstream != null ? new HeaderLineReader(inputstream) : null,
					new ChunkWriter(new NullOutputStream()), sslremoteconnection, false, false);
			exchange.processRequest();
			sslremoteconnection.close();
			return proxyevent;
		}
		catch (SocketException socketexception) {
			try {
				handleSocketFailure(proxy, proxyevent, socketexception);
			}
			catch (SocketException socketexception1) {
				recordFailure(proxy, proxyevent, socketexception);
			}
			throw socketexception;
		}
		catch (IOException ioexception) {
			try {
				handleIoFailure(proxy, proxyevent, ioexception);
			}
			catch (IOException ioexception1) {
				recordFailure(proxy, proxyevent, ioexception);
			}
			throw ioexception;
		}
		catch (ProxyException proxyexception) {
			recordFailure(proxy, proxyevent, proxyexception);
			throw proxyexception;
		}
		finally {
			try {
				sslremoteconnection.close();
			} catch (IOException ioexception2) {
			}
			proxy.release();
		}
	}

	/**
	 * Messages containing "Connection reset by peer" or "Broken pipe" end the event and fire
	 * completion; any other message, or none, is rethrown for the caller to record as a failure.
	 */
	private void handleIoFailure(ProxyServer proxyserver, ProxyEvent proxyevent, IOException ioexception) throws IOException {
		String s;
		if ((s = ioexception.getMessage()) != null && s.indexOf("Connection reset by peer") != -1) {
			markEnded(proxyevent);
			proxyserver.fireTransactionComplete(proxyevent);
		} else if (s != null && s.indexOf("Broken pipe") != -1) {
			markEnded(proxyevent);
			proxyserver.fireTransactionComplete(proxyevent);
		} else {
			throw ioexception;
		}
	}

	/**
	 * Same pattern, but any message containing "Connection reset" counts as completion.
	 */
	private void handleSocketFailure(ProxyServer proxyserver, ProxyEvent proxyevent, SocketException socketexception)
			throws SocketException {
		String s;
		if ((s = socketexception.getMessage()) != null && s.indexOf("Connection reset by peer") != -1) {
			markEnded(proxyevent);
			proxyserver.fireTransactionComplete(proxyevent);
		} else if (s != null && s.indexOf("Connection reset") != -1) {
			markEnded(proxyevent);
			proxyserver.fireTransactionComplete(proxyevent);
		} else {
			throw socketexception;
		}
	}

	/**
	 * Events with start time 0 are left alone; otherwise the end time is set if unset, the
	 * exception attached and exception listeners notified.
	 */
	private void recordFailure(ProxyServer proxyserver, ProxyEvent proxyevent, Exception exception) {
		if (proxyevent.getStartTime() == 0L) {
			return;
		}
		markEnded(proxyevent);
		proxyevent.setException(exception);
		proxyserver.fireTransactionException(proxyevent);
	}

	/**
	 * Keeps an end time already set, using the current time only when none is.
	 */
	private static void markEnded(ProxyEvent proxyevent) {
		proxyevent.setTransactionEndIfUnset(System.currentTimeMillis());
	}

	/**
	 * Each repeat gets a new DummyProxyServer with the current proxy listeners, throttling
	 * settings and external proxy settings; it is enabled only while throttling is on.
	 */
	private ProxyCore createProxyChain(Transaction transaction) {
		DummyProxyServer clientproxy;
		configureProxy(clientproxy = new DummyProxyServer());
		ProxyManager.applyThrottling(clientproxy, CharlesContext.getInstance().getConfiguration().getThrottlingConfiguration());
		clientproxy.setEnabled(CharlesContext.getInstance().getProxyManager().isThrottling());
		ProxyManager.configureExternalProxy(clientproxy, CharlesContext.getInstance().getConfiguration().getExternalProxyConfiguration());
		return clientproxy;
	}

	private static void configureProxy(ProxyServer proxyserver) {
		proxyserver.addListener(CharlesContext.getInstance().getProxyManager().getProxyListeners());
	}

	private ProxyEvent createEvent(Transaction transaction, ProxyServer proxyserver, boolean flag)
			throws ProxyException, MalformedURLException {
		ProxyEvent proxyevent;
		proxyevent = new ProxyEvent(proxyserver);
		proxyevent.setStartTime(System.currentTimeMillis());
		if (flag)
			proxyevent.addToListAttribute(TransactionEventCopier.PROPERTIES_ATTRIBUTE, new PropertyEntry("Select",
					Boolean.TRUE));
		// The hook and Select property come before fireTransactionConnect so listeners see them
		// from the first event.
		prepareEvent(transaction, proxyserver, proxyevent);
		proxyserver.fireTransactionConnect(proxyevent);
		// Request fields are set after the connect event and before the address, URL and header
		// events, which fire in that order.
		proxyevent.setMethod(transaction.getMethod());
		proxyevent.setProtocol(transaction.getProtocol());
		proxyevent.setHost(transaction.getHost());
		proxyevent.setPort(transaction.getPort());
		proxyevent.setFile(transaction.getFile());
		proxyevent.setProtocolVersion(transaction.getProtocolVersion());
		proxyevent.setRequestHeader(transaction.getRequestHeader() != null ? (Fields) transaction.getRequestHeader().clone() : null);
		// toURL can throw MalformedURLException, which createEvent declares.
		proxyevent.setDefaultPort(transaction.toURL().getDefaultPort());
		proxyserver.fireRequestAddress(proxyevent);
		proxyserver.fireRequestUrl(proxyevent);
		proxyserver.fireRequestHeader(proxyevent);
		return proxyevent;
	}
}
