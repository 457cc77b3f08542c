/*
 * Buffers the whole source stream on the first read or available call, then uncompress decodes the
 * LZW codes into a byte array. That array becomes the inherited in field, which stays null until
 * decode runs because the constructor passes null to the superclass. close closes the source
 * stream, not the decoded buffer.
 */
package com.xk72.proxy.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the Unix "compress" (.Z, LZW) format. The whole stream is decoded on the first read.
 */
public class CompressInputStream extends FilterInputStream {
  private static final int CLEAR = 256;
  private static final int INIT_BITS = 9;

  private InputStream source;
  private boolean decoded;

  public CompressInputStream(InputStream in) {
    super(null);
    this.source = in;
  }

  private void decode() throws IOException {
    if (decoded)
      return;
    decoded = true;
    ByteArrayOutputStream raw = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    int read;
    while ((read = source.read(buf)) != -1)
      raw.write(buf, 0, read);
    in = new ByteArrayInputStream(uncompress(raw.toByteArray()));
  }

  private static byte[] uncompress(byte[] data) throws IOException {
    // The two magic bytes are followed by a flag byte whose low five bits give the largest code
    // width and whose top bit turns on block mode.
    if (data.length < 3 || (data[0] & 0xff) != 0x1f || (data[1] & 0xff) != 0x9d)
      throw new IOException("Not in compress format");
    int maxBits = data[2] & 0x1f;
    boolean blockMode = (data[2] & 0x80) != 0;
    if (maxBits < INIT_BITS || maxBits > 16)
      throw new IOException("Unsupported compress bits: " + maxBits);
    // The tables are sized for every code of the largest width; entries below 256 stand for the
    // single byte of the same value.
    int maxMaxCode = 1 << maxBits;
    int[] prefix = new int[maxMaxCode];
    byte[] suffix = new byte[maxMaxCode];
    byte[] stack = new byte[maxMaxCode + 1];
    for (int i = 0; i < 256; i++)
      suffix[i] = (byte) i;

    ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 3);
    long totalBits = (long) (data.length - 3) * 8;
    long posBits = 0;
    long groupStart = 0;
    int nBits = INIT_BITS;
    int maxCode = (1 << nBits) - 1;
    // In block mode code 256 is kept for CLEAR, so the first new entry is 257.
    int freeEnt = blockMode ? 257 : 256;
    int oldCode = -1;
    int finChar = 0;

    while (true) {
      // Once the table outgrows the current width the width grows by one bit, after skipping to
      // the next group: at 9 bits maxCode is 511, and when freeEnt reaches 512 nBits becomes 10
      // and maxCode 1023. At the largest width maxCode is the table size, so it never widens
      // again.
      if (freeEnt > maxCode && nBits < maxBits) {
        posBits = align(posBits, groupStart, nBits);
        groupStart = posBits;
        nBits++;
        maxCode = nBits == maxBits ? maxMaxCode : (1 << nBits) - 1;
        continue;
      }
      // Fewer than nBits bits left are padding, and decoding stops.
      if (posBits + nBits > totalBits)
        break;
      int code = readCode(data, posBits, nBits);
      posBits += nBits;

      // The first code has no previous string to extend, so it must be a literal byte.
      if (oldCode == -1) {
        if (code >= 256)
          throw new IOException("Corrupt compress data");
        finChar = oldCode = code;
        out.write(code);
        continue;
      }
      // CLEAR restarts the table at 256 and the width at 9 bits, again after skipping to the end
      // of the current group.
      if (code == CLEAR && blockMode) {
        freeEnt = 256;
        posBits = align(posBits, groupStart, nBits);
        groupStart = posBits;
        nBits = INIT_BITS;
        maxCode = (1 << nBits) - 1;
        continue;
      }
      int inCode = code;
      int sp = stack.length;
      // A code equal to the next free entry is the one being defined by this very step: its string
      // is the previous string plus that string's first byte, so finChar is pushed first and
      // decoding continues from oldCode.
      if (code >= freeEnt) {
        if (code > freeEnt)
          throw new IOException("Corrupt compress data");
        stack[--sp] = (byte) finChar;
        code = oldCode;
      }
      // The prefix chain is walked from the last byte back, pushing onto the end of the stack so
      // the bytes come out in order.
      while (code >= 256) {
        stack[--sp] = suffix[code];
        code = prefix[code];
      }
      finChar = suffix[code] & 0xff;
      stack[--sp] = (byte) finChar;
      out.write(stack, sp, stack.length - sp);
      // When the table is full, no more entries are added and existing codes keep being used.
      if (freeEnt < maxMaxCode) {
        prefix[freeEnt] = oldCode;
        suffix[freeEnt] = (byte) finChar;
        freeEnt++;
      }
      oldCode = inCode;
    }
    return out.toByteArray();
  }

  // codes are written in groups of nBits bytes, so a change of code size skips to the next group
  private static long align(long posBits, long groupStart, int nBits) {
    // A group is nBits bytes, that is nBits × 8 bits: at 9 bits a group is 72 bits, so 100 bits
    // used rounds up to 144.
    long group = nBits << 3;
    long used = posBits - groupStart;
    return groupStart + ((used + group - 1) / group) * group;
  }

  private static int readCode(byte[] data, long posBits, int nBits) {
    int code = 0;
    for (int i = 0; i < nBits; i++) {
      long bit = posBits + i;
      // Codes are packed least significant bit first, starting after the 3-byte header.
      int b = data[3 + (int) (bit >> 3)] & 0xff;
      if ((b & (1 << (bit & 7))) != 0)
        code |= 1 << i;
    }
    return code;
  }

  public int read() throws IOException {
    decode();
    return in.read();
  }

  public int read(byte[] b, int off, int len) throws IOException {
    decode();
    return in.read(b, off, len);
  }

  public int available() throws IOException {
    decode();
    return in.available();
  }

  public boolean markSupported() {
    return false;
  }

  public void close() throws IOException {
    source.close();
  }
}
