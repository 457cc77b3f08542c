/*
 * Writes comma-separated rows to a PrintWriter: each write method appends one field followed by a
 * comma, so every field, the last included, ends with a comma, and endRow starts the next line.
 * Strings are always quoted. The Writer methods pass raw characters, flush and close straight
 * through to the same PrintWriter.
 */
package com.xk72.charles.export;

import com.xk72.util.StringUtils;

import java.io.PrintWriter;
import java.io.Writer;

public final class CsvWriter extends Writer {
	private PrintWriter out;
	
	public CsvWriter(PrintWriter out) {
		this.out = out;
	}
	
	public final void writeString(String data) {
		out.print("\"");
		if (data != null) {
			// Quotes are doubled; null prints an empty quoted
			// field.
			data = StringUtils.replaceAll(data, "\"", "\"\"");
			out.print(data);
		}
		out.print("\",");
	}
	
	public final void writeInt(int data) {
		out.print(data);
		out.print(",");
	}
	
	public final void writeLong(long data) {
		out.print(data);
		out.print(",");
	}
	
	public final void writeFloat(float data) {
		out.print(data);
		out.print(",");	
	}
	
	public final void endRow() {
		out.println();
	}

	/**
	 * @see java.io.Writer#write(char[], int, int)
	 */
	public final void write(char[] cbuf, int off, int len) {
		out.write(cbuf, off, len);
	}

	/**
	 * @see java.io.Writer#flush()
	 */
	public final void flush() {
		out.flush();
	}

	/**
	 * @see java.io.Writer#close()
	 */
	public final void close() {
		out.close();
	}
}
