/*
 * Runs a transparent proxy from the command line, creating a TransparentRequestHandler for its
 * requests. Every ProxyContext returned by connectDirect is recorded in a shared list.
 * isClientAllowed checks incoming clients against that list, so the proxy refuses a connection
 * that turns out to be one of its own outgoing ones.
 */
package com.xk72.proxy.transparent;

import com.xk72.proxy.HttpResponses;
import com.xk72.proxy.ProxyContext;
import com.xk72.proxy.RequestHandler;
import com.xk72.proxy.server.SocketProxyServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TransparentProxyServer extends SocketProxyServer {

   /**
    * Written by connectDirect and read by isClientAllowed; each access in this class synchronizes
    * on the list itself.
    */
   private List connections = new ArrayList();

   public static void main(String[] argv) throws IOException {
      // Exactly one argument, the port, is required; otherwise it exits with status 1.
      if (argv.length != 1) {
         System.err.println("Usage: java TransparentProxyServer <port>");
         System.exit(1);
      }

      int port = Integer.parseInt(argv[0]);

      TransparentProxyServer proxy = new TransparentProxyServer();
      proxy.listenOnPort(port);

      System.out.println("Started transparent proxy on " + port);
   }

   public TransparentProxyServer() {
      setDebugEnabled(true);
   }

   protected final RequestHandler createRequestHandler() {
      return new TransparentRequestHandler(this);
   }

   protected final boolean isClientAllowed(Socket client) {
      synchronized (connections) {
         // reject clients that are really our own outgoing connections looping back
         for (Iterator i = connections.iterator(); i.hasNext();) {
            Socket other = (Socket) i.next();
            if (client.getPort() == other.getLocalPort() && client.getInetAddress().equals(other.getLocalAddress())) {
               try {
                  // Answers 403 to the refused client; an IOException while writing is ignored
                  // because the client is turned away regardless.
                  HttpResponses.sendError(HttpURLConnection.HTTP_FORBIDDEN, null, new ReentrantSocketException(), client.getOutputStream());
               } catch (IOException ex) {
               }
               return false;
            }
         }
      }
      return super.isClientAllowed(client);
   }

   protected final ProxyContext connectDirect(String scheme, InetAddress address, String host, int port) throws IOException {
      // The superclass opens the connection first, so a failing connect throws before anything is
      // added to the list.
      ProxyContext ctx = super.connectDirect(scheme, address, host, port);
      synchronized (connections) {
         connections.add(ctx);
      }
      return ctx;
   }

   private static class ReentrantSocketException extends IOException {
   }
}
