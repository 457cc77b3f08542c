package com.xk72.charles.model;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Holds a body while it is received in chunks, growing as bytes are appended.
 */
public class BodyBuffer {
	private byte[] buf;
	private int count;
	private boolean finished;

	public BodyBuffer() {
		buf = new byte[1024];
	}

	public BodyBuffer(byte[] bytes) {
		// The array is used as given, not copied, and the body counts as finished.
		buf = bytes;
		count = bytes.length;
		finished = true;
	}

	/**
	 * Whether a body read back from a saved session should stay a plain array rather than be moved
	 * into a buffer; this buffer keeps everything in memory, so an array is always as good.
	 */
	public static boolean shouldKeepArray(byte[] bytes) {
		return true;
	}

	public synchronized void append(byte[] bytes, int length) {
		// A null array or a length of zero or less adds nothing.
		if (bytes == null || length <= 0) {
			return;
		}
		// After release the buffer is allocated again; finished keeps its earlier value.
		if (buf == null) {
			buf = new byte[Math.max(1024, length)];
		}
		if (count + length > buf.length) {
			// Doubles, or grows to fit if that is more: 1024 held plus 1500 appended gives
			// max(2048, 2524) = 2524.
			byte[] newBuf = new byte[Math.max(buf.length * 2, count + length)];
			System.arraycopy(buf, 0, newBuf, 0, count);
			buf = newBuf;
		}
		System.arraycopy(bytes, 0, buf, count, length);
		count += length;
	}

	/**
	 * No more bytes will be appended.
	 */
	public synchronized void finish() {
		finished = true;
	}

	public synchronized boolean isFinished() {
		return finished;
	}

	/**
	 * A copy of the bytes held so far.
	 */
	public synchronized byte[] getBytes() {
		// Null after release.
		if (buf == null) {
			return null;
		}
		// Only the bytes held are copied, not the spare capacity.
		byte[] bytes = new byte[count];
		System.arraycopy(buf, 0, bytes, 0, count);
		return bytes;
	}

	public synchronized InputStream getInputStream() {
		// The stream shares the array and reads only the count bytes held when it was made; later
		// appends do not show in it.
		return new ByteArrayInputStream(buf != null ? buf : new byte[0], 0, count);
	}

	public synchronized boolean hasData() {
		return count > 0;
	}

	public byte[] getContent() {
		return getBytes();
	}

	public boolean hasContent() {
		return hasData();
	}

	/**
	 * Frees the bytes held.
	 */
	public synchronized void release() {
		buf = null;
		count = 0;
	}
}
