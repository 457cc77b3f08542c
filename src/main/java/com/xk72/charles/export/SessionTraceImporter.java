/*
 * Reads a text trace file of name-and-value lines into a Session of Transactions. The lines up to
 * the first empty line are the session header, where only the version field is checked; after
 * that, each group of lines between empty lines becomes one Transaction. parseLine splits each
 * line into headerName plus either an inline headerValue or a block of bytes read up to a
 * terminator line, and applyField copies that onto the current Transaction. These fields and the
 * reader are instance state shared by one import, so one importer must not run two imports at
 * once.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.io.HeaderLineReader;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;

public class SessionTraceImporter implements SessionImporter {

	public static void main(String[] args) throws IOException {
		SessionTraceImporter parser = new SessionTraceImporter();
		File file = new File("/Users/jdoe/export5.trace");
		parser.importSession(file, null);
	}

	/**
	 * Scratch space reused by every block read, filled 8192 bytes at a time.
	 */
	private byte[] buffer = new byte[8192];
	/**
	 * Works out String.class through an array's component type; the one-element array below
	 * selects the constructor that takes a single String.
	 */
	private static final Class stringClass = new String[0].getClass().getComponentType();
	private static final Class[] exceptionCtorArgTypes = new Class[] { stringClass };
	
	/**
	 * @see com.xk72.charles.export.SessionImporter#importSession(java.io.File, com.xk72.charles.model.Session)
	 */
	public final Session importSession(File file, Session target) throws IOException {
		FileInputStream in = new FileInputStream(file);
		// Kept in a field so parseLine can read block contents from the same stream that
		// importSession reads lines from.
		reader = new HeaderLineReader(new BufferedInputStream(in));
		try {
			boolean readingSessionHeader = true;
		
			/* Store these instead of adding them directly to the target so that if we throw an exception
			 * we do not put a partial session into the target.
			 */
			ArrayList<Transaction> transactions = new ArrayList<Transaction>();
			Transaction t = null;
			// Advances once per loop pass, so lines consumed inside a block are not counted.
			lineNumber = 1;
		
			String line = reader.readLine();
			while (line != null) {
				parseLine(line);
			
				/* Apply the field */
				if (headerName == null) {
					// The first empty line ends the session header; each later one closes the
					// current transaction so the next field starts a new one. Consecutive empty
					// lines create nothing.
					if (readingSessionHeader) {
						readingSessionHeader = false;
					} else {
						t = null;
					}
				} else {
					if (readingSessionHeader) {
						/* Read session header field */
						if (headerName.equals("HTTP-Trace-Version")) {
							if (headerValue == null) {
								throw new IOException("Invalid version header");
							}
							// This is a string comparison: "0.9" and "1.0" pass, while "1.1" or
							// "1.0.1" are rejected.
							if (headerValue.compareTo("1.0") > 0) {
								throw new IOException("Unsupported version: " + headerValue);
							}
						}
					} else {
						/* Read transaction field */
						if (t == null) {
							// Created on the first field after an empty line and listed at once;
							// later fields in the group update the same object.
							t = new Transaction();
							/* Status code for a completed transaction */
							t.setStatus(80);
							transactions.add(t);
						}
						try {
							applyField(t);
						} catch (ParseException e) {
							e.printStackTrace();
						
							// Turns a parse failure into an IOException that carries the line
							// number and the line's text.
							throw new IOException("Failed to parse value on line " + lineNumber + ": " + line);
						}
					}
				}
			
				/* Read next line */
				lineNumber++;
				line = reader.readLine();
			}
		
			// Transactions reach the target only after the whole file has parsed; a null target
			// gets a fresh Session.
			if (target == null) {
				target = new Session();
			}
		
			/* Add the transactions to the session */
			for (Transaction trans : transactions) {
				target.addTransaction(trans);
			}
		
			return target;
		} finally {
			in.close();
		}
	}
	
	/**
	 * Dispatches on headerName. Inline fields use headerValue; the header and body fields use
	 * blockBytes. A non-numeric size or port throws NumberFormatException, which importSession
	 * does not catch.
	 */
	private void applyField(Transaction t) throws IOException, ParseException {
		if (headerName.equals("Method")) {
			t.setMethod(headerValue);
		} else if (headerName.equals("Protocol-Version")) {
			t.setProtocolVersion(headerValue);
		} else if (headerName.equals("Protocol")) {
			t.setProtocol(headerValue);
		} else if (headerName.equals("Host")) {
			t.setHost(headerValue);
		} else if (headerName.equals("Port")) {
			t.setPort(Integer.parseInt(headerValue));
		} else if (headerName.equals("File")) {
			t.setFile(headerValue);
		} else if (headerName.equals("Remote-Address")) {
			t.setRemoteAddress(InetAddress.getByName(headerValue));
		} else if (headerName.equals("Client-Address")) {
			t.setClientAddress(InetAddress.getByName(headerValue));
		} else if (headerName.equals("Start-Time")) {
			t.setStartTime(ExportDates.parseTimestamp(headerValue).getTime());
		} else if (headerName.equals("Request-Time")) {
			t.setRequestTime(ExportDates.parseTimestamp(headerValue).getTime());
		} else if (headerName.equals("Response-Time")) {
			t.setResponseTime(ExportDates.parseTimestamp(headerValue).getTime());
		} else if (headerName.equals("End-Time")) {
			t.setEndTime(ExportDates.parseTimestamp(headerValue).getTime());
		} else if (headerName.equals("Request-Header-Size")) {
			t.setRequestHeaderSize(Integer.parseInt(headerValue));
		} else if (headerName.equals("Response-Header-Size")) {
			t.setResponseHeaderSize(Integer.parseInt(headerValue));
		} else if (headerName.equals("Request-Body-Size")) {
			t.setRequestSize(Integer.parseInt(headerValue));
		} else if (headerName.equals("Response-Body-Size")) {
			t.setResponseSize(Integer.parseInt(headerValue));
		} else if (headerName.equals("Exception")) {
			// Sets status 90 whatever order the Exception field appears in, since no later field
			// resets the status.
			t.setException(decodeException(headerValue));
			/* Status code for a failed transaction */
			t.setStatus(90);
		} else if (headerName.equals("Request-Body-Decoded")) {
			// Boolean.valueOf is true only for "true" in any case; any other text or null gives
			// false.
			t.setRequestBodyDecoded(Boolean.valueOf(headerValue));
		} else if (headerName.equals("Response-Body-Decoded")) {
			t.setResponseBodyDecoded(Boolean.valueOf(headerValue));
		} else if (headerName.equals("Request-Header")) {
			t.setRequestHeader(parseHeaders(blockBytes));
		} else if (headerName.equals("Response-Header")) {
			t.setResponseHeader(parseHeaders(blockBytes));
		} else if (headerName.equals("Request-Body")) {
			t.setRequestBody(blockBytes);
		} else if (headerName.equals("Response-Body")) {
			t.setResponseBody(blockBytes);
		} else {
			/* Unrecognized field, ignore */
			System.err.println("Unrecognized field: " + headerName);
		}
	}
	
	private String headerName;
	private String headerValue;
	private byte[] blockBytes;
	private int lineNumber;
	private HeaderLineReader reader;
	
	/**
	 * Parses one line into the current header name and either an inline value or a
	 * multi-line block; an empty line clears the header name.
	 * @param line
	 * @throws IOException 
	 */
	private void parseLine(String line) throws IOException {
		line = HeaderLineReader.decodeString(line, "UTF-8");
		if (line.length() > 0) {			
			/* Go to the next instance of ':' */
			int colonIndex = line.indexOf(':');
			try {
				// With no colon, colonIndex is -1 and substring throws; a colon at the end of the
				// line makes charAt throw. Both are caught below as a malformed line.
				headerName = line.substring(0, colonIndex);
				// For example, "Host: example.com" gives headerName "Host" and headerValue
				// "example.com".
				if (line.charAt(colonIndex + 1) == ' ') {
					/* Inline value */
					headerValue = line.substring(colonIndex + 2);
					blockBytes = null;
				} else if (line.charAt(colonIndex + 1) == '<' && line.charAt(colonIndex + 2) == '<') {
					// For "Request-Body:<<END", the terminator is "END".
					String terminator = line.substring(colonIndex + 3);
					byte[] termBytes = HeaderLineReader.decodeBytes(terminator);
					/* Multi-line field */
					headerValue = null;
					ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
					
					// Each chunk is tested for a start matching the terminator bytes; a matching
					// chunk is pushed back unread so that the readLine below reads the terminator
					// line.
					int len = reader.readBytes(buffer, 0, buffer.length);
					while (len != -1) {
						if (startsWithBytes(buffer, 0, len, termBytes, 0, termBytes.length)) {
							/* Push the buffer back, then break */
							reader.unread(buffer, 0, len);
							break;
						} else {
							baos.write(buffer, 0, len);
						}
						
						len = reader.readBytes(buffer, 0, buffer.length);
					}
						
					blockBytes = baos.toByteArray();
					/* The line break before the terminator separates it from a body */
					int end = blockBytes.length;
					// Only body blocks lose one trailing "\n" or "\r\n": a 12-byte block ending in
					// "\r\n" becomes 10 bytes, and a block ending in a bare "\n" loses 1 byte.
					// Header blocks keep their final line break.
					if (headerName.endsWith("-Body") && end > 0 && blockBytes[end - 1] == '\n') {
						end -= (end > 1 && blockBytes[end - 2] == '\r') ? 2 : 1;
						blockBytes = Arrays.copyOf(blockBytes, end);
					}
					
					/* Read the rest of the line */
					line = reader.readLine();
					// Surrounding whitespace on the terminator line is ignored.
					if (!line.trim().equals(terminator)) {
						throw new IOException("Block incorrectly terminated at line " + lineNumber + ": " + line);
					}
				} else {
					throw new IOException("Malformed line near " + lineNumber + ": " + line);
				}
			} catch (StringIndexOutOfBoundsException e) {
				// Any out-of-range substring or charAt becomes the same malformed-line
				// IOException.
				throw new IOException("Malformed line near " + lineNumber + ": " + line);
			} catch (NumberFormatException e) {
				throw new IOException("Malformed line near " + lineNumber + ": " + line);
			}
		} else {
			/* This line is empty */
			headerName = null;
		}
	}
	
	/**
	 * True when the first len2 bytes of b1 from off1 equal those of b2 from off2. It is false if
	 * b1 is shorter, and true for an empty b2.
	 */
	private static boolean startsWithBytes(byte[] b1, int off1, int len1, byte[] b2, int off2, int len2) {
		if (len1 < len2) {
			return false;
		}
		
		for (int i = 0; i < len2; i++) {
			if (b1[i + off1] != b2[i + off2]) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Parse a set of headers in the HTTP-style <name>: <value> format
	 * @param b
	 * @return
	 * @throws IOException 
	 */
	private static HttpFields parseHeaders(byte[] b) throws IOException {
		// Reads the block through its own reader over the bytes, apart from the file's reader.
		HeaderLineReader reader = new HeaderLineReader(new ByteArrayInputStream(b));
		
		HttpFields hf = new HttpFields();
		hf.read(reader);
		
		return hf;
	}
	
	/**
	 * Recreates an exception from its "<class name>: <message>" form.
	 * @param data
	 * @return
	 */
	private static Exception decodeException(String data) {
		// For example, "java.io.IOException: disk full" loads java.io.IOException and builds it
		// with the message "disk full". If nothing follows ": ", the no-argument constructor is
		// used.
		int colonIndex = data.indexOf(": ");
		
		try {
			if (colonIndex != -1) {
				String className = data.substring(0, colonIndex);
				// The false argument loads the class without running its static initializers.
				Class exClass = Class.forName(className, false, SessionTraceImporter.class.getClassLoader());
				// A class that is not an Exception, like any lookup or construction failure caught
				// below, falls through to the ProxyException, which holds the full text.
				if (Exception.class.isAssignableFrom(exClass)) {
					if (colonIndex + 2 < data.length()) {
						String message = data.substring(colonIndex + 2);
						Constructor ctor = exClass.getConstructor(exceptionCtorArgTypes);
						return (Exception)ctor.newInstance(new Object[] { message });
					} else {
						return (Exception)exClass.newInstance();
					}
				}
			}
		} catch (ClassNotFoundException e) {
			
		} catch (NoSuchMethodException e) {
			
		} catch (IllegalArgumentException e) {
			
		} catch (InstantiationException e) {
			
		} catch (IllegalAccessException e) {
			
		} catch (InvocationTargetException e) {
			
		}
		
		/* If we can't recreate the original exception, just recreate a proxy-local exception */
		return new ProxyException(data);
	}
}
