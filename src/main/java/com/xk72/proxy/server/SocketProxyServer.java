package com.xk72.proxy.server;

import com.xk72.proxy.ProxySettingsLookup;
import com.xk72.proxy.RequestHandler;
import com.xk72.proxy.routing.AbstractRoutingProxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * Basic socket-based TCP proxy server.
 */
public abstract class SocketProxyServer extends AbstractRoutingProxy implements ProxySettingsLookup, Runnable {
   
	/**
	 * Null whenever the server is not listening; isListening tests only this field.
	 */
	private ServerSocket serverSocket;					//incoming connection listener
    /**
     * run() loops while this is non-null, and stop() clears it to end the loop.
     */
    private Thread acceptThread;						    //incoming connection daemon
    private boolean debugEnabled,
                    traceEnabled;
    private SocketAddress bindAddress;                    //address we are listening on
    
    /**
     * Package-visible because each ConnectionThread raises it on start and lowers it when
     * finished.
     */
    int activeConnections = 0;							//active connections

    /**
     * Instructs whether we are listening for client connections
     * @return true if we are listening for inbound client connections
     */
    public final boolean isListening() {
        if (serverSocket != null)
            return true;
        return false;
    }

	/**
     * Binds a ServerSocket to the given port number on all addresses, and accepts
     * incoming client connections.
     * 
	 * @param port port to listen on; values out of range let the system pick a free port
	 * @throws IOException if the socket can't be bound
	 */
	public final void listenOnPort(int port)
	throws IOException {
        // Valid ports are 0 to 65535. Any other value, such as -1 or 70000, becomes 0, so the
        // system picks a free port; getLocalPort reports the one chosen.
        if (port < 0 || port > 0xffff) port = 0;
		// A port-only InetSocketAddress binds the wildcard address, which covers all local
		// interfaces.
		listenOnAddress(new InetSocketAddress(port));
	}

    /**
     * Begin listening on a socket
     *
     * @param listenAddress TCP/IP address to listen on (address and port pair)
     * @throws IOException if the address is invalid or TCP listen sockets can't be created on the address
     */
    public final void listenOnAddress(SocketAddress listenAddress)
    throws IOException {
        // The first call starts the accept thread; later calls only rebind.
        if (!isListening()) {
            //start listening on the port
            this.serverSocket = bindServerSocket(listenAddress);
            this.bindAddress = listenAddress;

            //accept incoming connections on daemon thread
            acceptThread = new Thread(this, getClass().getName());
            acceptThread.setPriority(Thread.NORM_PRIORITY);
            // A daemon thread does not keep the JVM alive.
            acceptThread.setDaemon(true);
            acceptThread.start();
        } else {
            //already listening, see if we can switch
            if (!listenAddress.equals(this.bindAddress)) {
                // The new socket is bound before the old one closes, so a failed bind leaves the
                // old listener working. Closing the old socket wakes the accept thread. Its
                // exception is not printed, because ss no longer equals serverSocket, and the next
                // iteration accepts on the new socket.
                ServerSocket oldSocket = this.serverSocket;
                this.serverSocket = bindServerSocket(listenAddress);
                this.bindAddress = listenAddress;
                oldSocket.close();
            }
        }
    }

    private static ServerSocket bindServerSocket(SocketAddress address)
    throws IOException {
        //start listening on the port
        ServerSocket ss = new ServerSocket();
        ss.bind(address);

        return ss;
    }

    /**
	 * Use this method to instantiate a RequestHandler for each incoming connection.
	 *
	 * @return object implementing the RequestHandler function
	 */
    protected abstract RequestHandler createRequestHandler();

    private static InputStream wrapInputStream(InputStream in) {
        return in;
    }

    private static OutputStream wrapOutputStream(OutputStream out) {
        return out;
    }

    //accept incoming client connections
	public void run() {
        while (acceptThread != null) {  //spin until stop() clears the accept thread
            // Read once per iteration, so the catch can tell whether the socket was replaced
            // meanwhile.
            ServerSocket ss = serverSocket;

            try {
                Socket s = ss.accept();

                handleSocket(s);        //closes the socket if the client isn't allowed
            } catch (IOException e) {
                if (acceptThread != null && ss == serverSocket)
                    //errors from a socket closed by stop() or a rebind are ignored
                    e.printStackTrace();
            }
		}
	}

    /**
     * Control method for server.  Decides whether a client may connect.
     *
     * @param s socket to client
     * @return true if this client should be let in
     */
    protected boolean isClientAllowed(Socket s) {
        // Without access control every client is admitted.
        if (accessControl != null)
            return accessControl.isAddressAllowed(s.getInetAddress());
        return true;
    }

    //runs a request handler for an allowed client on its own daemon thread
    private void handleSocket(Socket s) throws IOException {
        if (isClientAllowed(s)) {
            RequestHandler daemon = createRequestHandler();
            // One new handler and one daemon thread for each accepted connection, named after the
            // handler class.
            Thread t = new ConnectionThread(this, daemon.getClass().getName(), daemon, s);
            t.setPriority(Thread.NORM_PRIORITY);
            t.setDaemon(true);
            t.start();
        } else {
            // Rejected clients are closed without any response.
            s.close();
        }
    }

	public final void stop()
	throws IOException {
        if (acceptThread != null) {
            // Interrupting does not wake a blocked ServerSocket.accept. Closing the socket below
            // does. The thread is cleared first, so the accept loop sees null and prints nothing.
            acceptThread.interrupt();
            acceptThread = null;
        }

        if (serverSocket != null) {
			serverSocket.close();
			serverSocket = null;
		}
	}

	public final boolean isRunning() {
		if (acceptThread != null)
			return true;
		return false;
	}

    /**
     * TCP/IP port this server is listening on for incoming client connections.
     *
     * @return the local port of the listening socket
     */
    public final int getLocalPort() {
        // Throws NullPointerException when the server is not listening.
        return serverSocket.getLocalPort();
    }

    public final boolean isDebugEnabled() {
        return debugEnabled;
    }

    public final void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public final boolean isTraceEnabled() {
        return this.traceEnabled;
    }

    public final void setTraceEnabled(boolean traceEnabled) {
        this.traceEnabled = traceEnabled;
    }
}
