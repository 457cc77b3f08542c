/*
 * Runs one accepted client socket through its request handler on a dedicated thread, keeping the
 * server's active-connection count raised while it runs. Any throwable from the handler is logged
 * to standard error, not propagated, and the socket is closed either way.
 */
package com.xk72.proxy.server;

import com.xk72.proxy.ProxyException;
import com.xk72.proxy.RequestHandler;

import java.io.IOException;
import java.net.Socket;

final class ConnectionThread extends Thread {

    private RequestHandler handler;
    private Socket socket;
    private SocketProxyServer server;

    ConnectionThread(SocketProxyServer server, String name, RequestHandler handler, Socket socket) {
        super(name);
        this.server = server;
        this.handler = handler;
        this.socket = socket;
    }

    public final void run() {
        try {
            server.activeConnections++;
            handler.handle(socket);
        } catch (Throwable t) {
            // IOException and ProxyException add their own text to the log line; any other
            // throwable logs only its stack trace.
            if (t instanceof IOException) {
                System.err.println("SocketProxyServer.run\t" + t);
                t.printStackTrace();
            } else if (t instanceof ProxyException) {
                System.err.println("SocketProxyServer.run\t" + t);
                t.printStackTrace();
            } else {
                System.err.println("SocketProxyServer.run");
                t.printStackTrace();
            }
        } finally {
            server.activeConnections--;

            try {
                socket.close();
            } catch (IOException ignore) {
            }
        }
    }
}
