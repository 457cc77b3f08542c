package com.xk72.proxy.io;

import java.io.IOException;

/**
 * Line reader that counts the bytes of the lines it reads and records when the first line began.
 */
public class MeteredReader implements LineReader {
  private HeaderLineReader reader;
  private long bytesRead;
  private long startTime;

  public MeteredReader(HeaderLineReader reader) {
    this.reader = reader;
  }

  public String readLine() throws IOException {
    if (startTime == 0) {
      // peek blocks until data arrives, so the start time is when the first byte came in, not when
      // reading began. A start time of 0 means not started yet.
      reader.peek();
      startTime = System.currentTimeMillis();
    }
    String line = reader.readLine();
    // Each line counts its characters plus two for a CRLF.
    if (line != null)
      bytesRead += line.length() + 2;
    return line;
  }

  public HeaderLineReader getReader() {
    return reader;
  }

  public long getStartTime() {
    return startTime;
  }

  public long getBytesRead() {
    return bytesRead;
  }

  public void resetByteCount() {
    bytesRead = 0;
  }

  public void resetStartTime() {
    startTime = 0;
  }
}
