/*
 * Extends LocalFileServer by wrapping the accepted socket in server-side TLS, using a context for
 * "localhost", before doing the same HTTP response over the encrypted socket.
 */
package com.xk72.charles.tools;

import com.xk72.proxy.ssl.SSLContextFactory;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

final class SslLocalFileServer extends LocalFileServer {
    public SslLocalFileServer(File file) throws IOException {
        super(file);
    }

    protected void serveFile(Socket s) throws IOException {
        SSLContext sslContext = SSLContextFactory.getContext("localhost");
        SSLSocketFactory socketFactory = sslContext.getSocketFactory();
        // The final true makes closing the TLS socket also close the accepted socket underneath
        // it.
        SSLSocket sslSocket = (SSLSocket) socketFactory.createSocket(s, "localhost", s.getLocalPort(), true);
        sslSocket.setNeedClientAuth(false);
        // Server mode makes this side answer the client's handshake, and no client certificate is
        // asked for.
        sslSocket.setUseClientMode(false);

        super.serveFile(sslSocket);
    }
}
