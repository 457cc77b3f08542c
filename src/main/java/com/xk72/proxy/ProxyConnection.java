/*
 * Final ProxyHandler that only passes its socket, context, reader and writer to the superclass.
 * Its constructor is private, so only code inside this class can create one.
 */
package com.xk72.proxy;

import com.xk72.proxy.io.ChunkWriter;
import com.xk72.proxy.io.HeaderLineReader;

import java.io.IOException;
import java.net.Socket;

public final class ProxyConnection extends ProxyHandler
{
  private ProxyConnection(Socket socket, ProxyContext context, HeaderLineReader reader, ChunkWriter writer)
    throws IOException
  {
    super(socket, context, reader, writer);
  }
}
