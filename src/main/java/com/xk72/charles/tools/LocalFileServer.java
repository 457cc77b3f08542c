/*
 * Serves a single file to a single HTTP client on a free loopback port, running on its own thread.
 * The constructor binds the server socket and starts the thread, so the caller only needs to read
 * getLocalPort and send a request there. run accepts one connection, hands it to serveFile and
 * then closes the server socket, so any later connection is refused. serveFile reads the request
 * headers, writes a 200 response header and then streams the file body.
 */
package com.xk72.charles.tools;

import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.io.HeaderLineReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

class LocalFileServer extends Thread {
    private File file;
    private ServerSocket serverSocket;

    public LocalFileServer(File file) throws IOException {
        this.file = file;
        // Port 0 lets the operating system pick a free port, which getLocalPort then reports; a
        // null host name resolves to the loopback address, and the backlog is 10.
        serverSocket = new ServerSocket(0, 10, InetAddress.getByName(null));
        start();
    }

    public void run() {
        try {
            // accept is called only once, so each instance handles exactly one connection.
            serveFile(serverSocket.accept());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    protected void serveFile(Socket socket) throws IOException {
        HeaderLineReader reader = new HeaderLineReader(socket.getInputStream());
        HttpFields requestHeader = new HttpFields();
        // The request header is read only to consume it from the stream before replying; none of
        // its values are used.
        requestHeader.read(reader);

        long fileLength = file.length();
        String type = MapLocalTool.mimeTypes.getContentType(file);
        // A generic binary type is replaced with text/plain, so unknown files are shown as text
        // rather than as a download.
        if (type.equals("application/octet-stream"))
            type = "text/plain";

        HttpFields header = new HttpFields();
        header.setFirstLine("HTTP/1.1 200 OK");
        // Content-Length comes from the file length read before streaming starts.
        header.addField("Content-Length", "" + fileLength);
        header.addField("Content-Type", type);
        // Adds the local file path as a response header, so the mapping is visible in the
        // response.
        header.addField("X-Charles-Map-Local", "" + file);

        OutputStream out = socket.getOutputStream();

        header.write(out);

        FileInputStream fin = new FileInputStream(file);
        try {
            // Copies in 8192-byte chunks until read returns -1 at end of file.
            byte[] buf = new byte[8192];
            int read = fin.read(buf);
            while (read != -1) {
                out.write(buf, 0, read);

                read = fin.read(buf);
            }
            out.flush();
            out.close();
        } finally {
            try {
                fin.close();
            } catch (IOException e) {
                // ignore
            }
        }

        socket.close();
    }

    public int getLocalPort() {
        return serverSocket.getLocalPort();
    }
}
