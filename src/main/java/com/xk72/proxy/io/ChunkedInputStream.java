/*
 * Decodes a chunked body by alternating between two steps: nextChunk parses a hex size line, then
 * reads hand out that many data bytes. nextChunk runs before every read and works from the shared
 * fields chunkRemaining and eof. After the zero-size chunk it consumes trailer lines up to the
 * blank one and then reports end of stream. close does nothing, so the wrapped stream stays open
 * for whatever follows the body.
 */
package com.xk72.proxy.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an HTTP/1.1 chunked body, reading no further than its last chunk and trailer.
 */
public class ChunkedInputStream extends InputStream {
  private InputStream in;
  private long chunkRemaining;
  private boolean eof;

  public ChunkedInputStream(InputStream in) {
    this.in = in;
  }

  /**
   * Every CR is dropped, not only a trailing one, and LF ends the line; end of stream mid-line
   * returns what was gathered, but end of stream before the first byte throws EOFException.
   */
  private String readLine() throws IOException {
    StringBuffer line = new StringBuffer();
    int b = in.read();
    if (b == -1)
      throw new EOFException("EOF reading chunk header");
    while (b != -1 && b != '\n') {
      if (b != '\r')
        line.append((char) b);
      b = in.read();
    }
    return line.toString();
  }

  private boolean nextChunk() throws IOException {
    if (eof)
      return false;
    if (chunkRemaining > 0)
      return true;
    String line = readLine();
    if (line.length() == 0)
      line = readLine();  // CRLF after the previous chunk's data
    // Chunk extensions after ';' are ignored, so "1a;x=y" gives the size 26.
    int semicolon = line.indexOf(';');
    if (semicolon != -1)
      line = line.substring(0, semicolon);
    try {
      chunkRemaining = Long.parseLong(line.trim(), 16);
    } catch (NumberFormatException e) {
      throw new IOException("Invalid chunk size \"" + line + "\"");
    }
    if (chunkRemaining == 0) {
      // the trailer ends with a blank line
      String trailer = readLine();
      while (trailer.length() > 0)
        trailer = readLine();
      eof = true;
      return false;
    }
    return true;
  }

  public int read() throws IOException {
    if (!nextChunk())
      return -1;
    int b = in.read();
    if (b == -1)
      throw new EOFException("EOF in chunk");
    chunkRemaining--;
    return b;
  }

  public int read(byte[] b, int off, int len) throws IOException {
    if (len == 0)
      return 0;
    if (!nextChunk())
      return -1;
    // Each read is capped at the rest of the current chunk so the CRLF and next size line are
    // never handed to the caller: with 10 bytes left, a request for 8192 reads at most 10.
    int read = in.read(b, off, (int) Math.min(len, chunkRemaining));
    if (read == -1)
      throw new EOFException("EOF in chunk");
    chunkRemaining -= read;
    return read;
  }

  public int available() throws IOException {
    if (eof)
      return 0;
    // Counts only bytes of the current chunk, so it can be 0 while more chunks follow.
    return (int) Math.min(in.available(), chunkRemaining);
  }

  public void close() {
  }
}
