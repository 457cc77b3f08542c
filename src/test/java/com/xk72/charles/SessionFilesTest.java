/*
 * Tests the session file manager from end to end. Sessions are built in memory from raw HTTP text,
 * written in each export format, and opened again through the file manager, whose listener adds
 * every opened or imported session to a shared static list. Files in other tools' formats (a SAZ
 * zip, an HTTP trace, a hand-built pcap capture, a browser HAR and a plain JSON file) are
 * generated in a per-test temporary folder and imported together. Sessions are compared as lists
 * of one-line descriptions sorted by start time and built from decoded bodies, so order of storage
 * and transfer encoding do not affect equality.
 */
package com.xk72.charles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.xk72.charles.export.CsvExporter;
import com.xk72.charles.export.ExportFormat;
import com.xk72.charles.export.HarExporter;
import com.xk72.charles.export.SerializedSessionExporter;
import com.xk72.charles.export.TraceFileExporter;
import com.xk72.charles.export.XmlSessionExporter;
import com.xk72.charles.export.XmlSummaryExporter;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.StartTimeComparator;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.proxy.http.HttpFields;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Session files through the context's file manager: each format written and opened again, files
 * made by other tools imported, and the summary exports.
 */
public class SessionFilesTest {
	/**
	 * Base start time in epoch milliseconds. The expected strings in the import test put the SAZ
	 * timers at T0 and T0+100 and the trace at T0+1000, and the pcap packets are stamped from
	 * T0+2000.
	 */
	private static final long T0 = 1700000000000L;
	/**
	 * Set once in createContext and shared by every test.
	 */
	private static SessionImportManager files;
	/**
	 * Filled by the listener registered in createContext. open() and the import test clear it
	 * before importing, then read what the import reported. It is static and unsynchronized, so
	 * the count only means something while imports run one at a time.
	 */
	private static final List<Session> opened = new ArrayList<Session>();

	/**
	 * A fresh folder for each test method, so exports that reuse the same file name never meet
	 * another test's file.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void createContext() throws IOException {
		// The temp file is created and deleted at once, so charles.config names a path that does
		// not exist when the context is created.
		File config = File.createTempFile("config", ".xml");
		config.delete();
		System.setProperty("charles.config", config.getPath());
		files = CharlesContext.testInstance().getFileManager();
		// Both the open and the import callbacks record the session, so open() can count one entry
		// per file whichever callback the manager uses. Newly created empty sessions are not
		// recorded.
		files.addListener(new SessionListener() {
			public void onSessionOpened(Session session) {
				opened.add(session);
			}

			public void onFileImported(Session session, File file) {
				opened.add(session);
			}

			public void onSessionCreated(Session session) {
			}
		});
	}

	/**
	 * Builds a completed transaction from raw header text. The method is the text before the first
	 * space of the request head. Sizes are the string lengths, which equal byte counts because
	 * ISO-8859-1 maps each char to one byte. The four timestamps are 10 ms apart, so a transaction
	 * starting at T0 ends at T0+30. A null body leaves that body and its size unset.
	 */
	private static Transaction transaction(String url, String requestHead, String requestBody, String responseHead, String responseBody, long start) throws Exception {
		Transaction t = new Transaction();
		t.setURL(new URL(url));
		t.setMethod(requestHead.substring(0, requestHead.indexOf(' ')));
		t.setProtocolVersion("HTTP/1.1");
		t.setRequestHeader(HttpFields.parse(requestHead));
		t.setResponseHeader(HttpFields.parse(responseHead));
		if (requestBody != null) {
			t.setRequestBody(requestBody.getBytes(StandardCharsets.ISO_8859_1));
			t.setRequestSize(requestBody.length());
		}
		if (responseBody != null) {
			t.setResponseBody(responseBody.getBytes(StandardCharsets.ISO_8859_1));
			t.setResponseSize(responseBody.length());
		}
		t.setStartTime(start);
		t.setRequestTime(start + 10);
		t.setResponseTime(start + 20);
		t.setEndTime(start + 30);
		t.setStatus(80);
		return t;
	}

	/**
	 * Two transactions 1000 ms apart. One is a GET with a query string and an HTML response body.
	 * The other is a form POST with a request body, answered by a 302 with no body. Together they
	 * cover both the null-request and the null-response branches of transaction().
	 */
	private static Session recorded() throws Exception {
		Session session = new Session();
		session.addTransaction(transaction("http://127.0.0.1:8080/index.html?q=1",
				"GET /index.html?q=1 HTTP/1.1\r\nHost: 127.0.0.1:8080\r\n\r\n", null,
				"HTTP/1.1 200 OK\r\nContent-Type: text/html\r\n\r\n", "<html>hi</html>", T0));
		session.addTransaction(transaction("http://127.0.0.1:8080/form",
				"POST /form HTTP/1.1\r\nHost: 127.0.0.1:8080\r\nContent-Type: application/x-www-form-urlencoded\r\n\r\n", "a=1&b=2",
				"HTTP/1.1 302 Found\r\nLocation: /index.html\r\n\r\n", null, T0 + 1000));
		return session;
	}

	/**
	 * Collects the session's transactions and sorts them by start time, so comparisons do not
	 * depend on the order a format stores them or an importer adds them.
	 */
	private static List<Transaction> transactions(Session session) {
		TransactionCollector collector = new TransactionCollector();
		collector.addNode(session);
		List<Transaction> list = collector.getTransactions();
		Collections.sort(list, new StartTimeComparator());
		return list;
	}

	/**
	 * Gives one comparable line per transaction: method, the transaction's string form (a URL in
	 * the expected lines), response status, start-end times and both bodies, with a missing body
	 * shown as empty brackets. Bodies are decoded first, so a chunked body compares as its plain
	 * content, such as hello.
	 */
	private static String describe(Transaction t) throws IOException {
		byte[] request = t.getDecodedRequestBody();
		byte[] response = t.getDecodedResponseBody();
		return t.getMethod() + " " + t + " " + t.getResponseStatus() + " " + t.getStartTime() + "-" + t.getEndTime()
				+ " [" + (request == null ? "" : new String(request, StandardCharsets.ISO_8859_1)) + "]"
				+ " [" + (response == null ? "" : new String(response, StandardCharsets.ISO_8859_1)) + "]";
	}

	private static List<String> describe(Session session) throws IOException {
		List<String> out = new ArrayList<String>();
		for (Transaction t : transactions(session)) {
			out.add(describe(t));
		}
		return out;
	}

	/** File > Open: each file becomes its own session. */
	private static Session open(File file) throws IOException {
		// Cleared first so the size check counts only callbacks from this import. Exactly one
		// callback is required, so the test fails if the manager reports the file twice or not at
		// all.
		opened.clear();
		files.importFile(file);
		assertEquals(1, opened.size());
		return opened.get(0);
	}

	private File export(ExportFormat format, Session session) throws IOException {
		// The file is named from the format's extension, so two formats sharing an extension in
		// one test would overwrite each other.
		File file = new File(tmp.getRoot(), "session." + format.getExtension());
		format.exportToFile(session, file);
		return file;
	}

	@Test
	public void writtenSessionsOpenWithTheSameTransactions() throws Exception {
		Session session = recorded();
		List<String> expected = describe(session);
		// Four formats are round-tripped. The extension is the assertion message, so a failure
		// names the format that lost or changed a transaction.
		ExportFormat[] formats = { new SerializedSessionExporter(), new XmlSessionExporter(), new HarExporter(), new TraceFileExporter() };
		for (ExportFormat format : formats) {
			assertEquals(format.getExtension(), expected, describe(open(export(format, session))));
		}
	}

	@Test
	public void truncatedFilesGiveTheImportersError() throws Exception {
		// The trace format is left out of this list. The other three must reject a file cut to
		// half its length with an IOException instead of opening a partial session.
		ExportFormat[] formats = { new SerializedSessionExporter(), new XmlSessionExporter(), new HarExporter() };
		for (ExportFormat format : formats) {
			File file = export(format, recorded());
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			// Integer division, so a 901 byte file is cut to 450 bytes, ending mid-content.
			raf.setLength(raf.length() / 2);
			raf.close();
			try {
				// Any IOException counts as the expected failure. A non-IO exception propagates
				// and fails the test, and a normal return reaches fail().
				files.importFile(file);
				fail(format.getExtension() + " opened although truncated");
			} catch (IOException expected) {
			}
		}
	}

	/**
	 * ISO-8859-1 turns each char of the test text into exactly one byte, so computed lengths and
	 * TCP sequence numbers equal string lengths.
	 */
	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	/**
	 * Writes a SAZ-style zip of numbered raw entries: for each session, a _c.txt request, an
	 * _s.txt response and an _m.xml holding timers. Session 01 has a chunked response and session
	 * 02 a chunked request, which the expected lines show decoded to hello and a=1. The timers set
	 * the imported start and end times.
	 */
	private File saz() throws IOException {
		File file = new File(tmp.getRoot(), "other.saz");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		String[][] entries = {
			{ "raw/01_c.txt", "GET http://127.0.0.1:8081/saz.txt HTTP/1.1\r\nHost: 127.0.0.1:8081\r\n\r\n" },
			{ "raw/01_s.txt", "HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n0\r\n\r\n" },
			{ "raw/01_m.xml", "<?xml version=\"1.0\"?><Session><SessionTimers ClientConnected=\"2023-11-14T22:13:20.0000000+00:00\""
					+ " ClientBeginRequest=\"2023-11-14T22:13:20.0000000+00:00\" ClientDoneRequest=\"2023-11-14T22:13:20.0100000+00:00\""
					+ " ServerBeginResponse=\"2023-11-14T22:13:20.0200000+00:00\" ClientDoneResponse=\"2023-11-14T22:13:20.0300000+00:00\"/>"
					+ "<SessionFlags><SessionFlag N=\"x-clientip\" V=\"127.0.0.1\"/></SessionFlags></Session>" },
			{ "raw/02_c.txt", "POST http://127.0.0.1:8081/chunked HTTP/1.1\r\nHost: 127.0.0.1:8081\r\nTransfer-Encoding: chunked\r\n\r\n3\r\na=1\r\n0\r\n\r\n" },
			{ "raw/02_s.txt", "HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: 5\r\n\r\nhello" },
			{ "raw/02_m.xml", "<?xml version=\"1.0\"?><Session><SessionTimers ClientConnected=\"2023-11-14T22:13:20.1000000+00:00\""
					+ " ClientBeginRequest=\"2023-11-14T22:13:20.1000000+00:00\" ClientDoneRequest=\"2023-11-14T22:13:20.1100000+00:00\""
					+ " ServerBeginResponse=\"2023-11-14T22:13:20.1200000+00:00\" ClientDoneResponse=\"2023-11-14T22:13:20.1300000+00:00\"/></Session>" },
		};
		// putNextEntry closes the previous entry before starting the next, and close() finishes
		// the zip's central directory.
		for (String[] entry : entries) {
			zip.putNextEntry(new ZipEntry(entry[0]));
			zip.write(ascii(entry[1]));
		}
		zip.close();
		return file;
	}

	/**
	 * A trace file with a version header block, then one transaction as Name: value lines. Header
	 * and body blocks open with <<--EOF and end at a --EOF line. The expected line shows
	 * Start-Time and End-Time becoming T0+1000 and T0+1030, and the body becoming hello.
	 */
	private File trace() throws IOException {
		File file = new File(tmp.getRoot(), "other.trace");
		Files.write(file.toPath(), ascii("HTTP-Trace-Version: 1.0\nGenerator: test\n\n"
				+ "Method: GET\nProtocol-Version: HTTP/1.1\nProtocol: http\nHost: 127.0.0.1\nPort: 8082\nFile: /trace.txt\n"
				+ "Start-Time: 2023-11-14T22:13:21.000+00:00\nEnd-Time: 2023-11-14T22:13:21.030+00:00\n"
				+ "Request-Header:<<--EOF\nGET /trace.txt HTTP/1.1\r\nHost: 127.0.0.1:8082\r\n\r\n--EOF\n"
				+ "Response-Header:<<--EOF\nHTTP/1.1 200 OK\r\nContent-Type: text/plain\r\n\r\n--EOF\n"
				+ "Response-Body:<<--EOF\nhello\n--EOF\n\n"));
		return file;
	}

	/** As a browser writes it: ISO 8601 times with milliseconds, nested fields the importer skips. */
	private File browserHar() throws IOException {
		// The entries carry fields the importer must skip (_initiator, cache, pages). The +01:00
		// offset on startedDateTime is applied, as the expected start of T0+3000 shows, and the
		// first entry's 30.5 ms time yields an end 30 ms later. The second entry has no
		// headersSize or bodySize and sends its JSON body through postData.text.
		File file = new File(tmp.getRoot(), "browser.har");
		Files.write(file.toPath(), ascii("{\"log\":{\"version\":\"1.2\",\"creator\":{\"name\":\"browser\",\"version\":\"1\"},"
				+ "\"pages\":[{\"id\":\"page_1\",\"pageTimings\":{\"onLoad\":1}}],\"entries\":[{"
				+ "\"_initiator\":{\"type\":\"script\",\"stack\":{\"callFrames\":[]}},\"cache\":{\"beforeRequest\":{\"hitCount\":0}},"
				+ "\"startedDateTime\":\"2023-11-14T23:13:23.000+01:00\",\"time\":30.5,"
				+ "\"request\":{\"method\":\"GET\",\"url\":\"http://127.0.0.1:8083/har.txt\",\"httpVersion\":\"HTTP/1.1\","
				+ "\"headers\":[{\"name\":\"Host\",\"value\":\"127.0.0.1:8083\"}],\"queryString\":[],\"headersSize\":-1,\"bodySize\":0},"
				+ "\"response\":{\"status\":200,\"statusText\":\"OK\",\"httpVersion\":\"HTTP/1.1\","
				+ "\"headers\":[{\"name\":\"Content-Type\",\"value\":\"text/plain\"}],"
				+ "\"content\":{\"size\":5,\"mimeType\":\"text/plain\",\"text\":\"hello\"},\"redirectURL\":\"\",\"headersSize\":-1,\"bodySize\":5}},{"
				+ "\"startedDateTime\":\"2023-11-14T23:13:23.100+01:00\",\"time\":30,"
				+ "\"request\":{\"method\":\"POST\",\"url\":\"http://127.0.0.1:8083/json\",\"httpVersion\":\"HTTP/1.1\","
				+ "\"headers\":[{\"name\":\"Host\",\"value\":\"127.0.0.1:8083\"}],\"queryString\":[],"
				+ "\"postData\":{\"mimeType\":\"application/json\",\"params\":[],\"text\":\"{\\\"a\\\":1}\"}},"
				+ "\"response\":{\"status\":200,\"statusText\":\"OK\",\"httpVersion\":\"HTTP/1.1\",\"headers\":[],"
				+ "\"content\":{\"size\":5,\"mimeType\":\"text/plain\",\"text\":\"hello\"}}}]}}"));
		return file;
	}

	/**
	 * Writes one packet with a plain 20-byte IP header and no options.
	 */
	private static void packet(DataOutputStream out, long millis, int srcPort, int dstPort, int seq, int ack, int flags, String payload) throws IOException {
		packet(out, 0, millis, srcPort, dstPort, seq, ack, flags, payload);
	}

	private static void packet(DataOutputStream out, int ipOptionWords, long millis, int srcPort, int dstPort, int seq, int ack, int flags, String payload) throws IOException {
		byte[] data = ascii(payload);
		out.writeInt((int) (millis / 1000));
		// Converts milliseconds into the microsecond field: 2003 ms gives 2 seconds and 3000
		// microseconds.
		out.writeInt((int) (millis % 1000) * 1000);
		out.writeInt(54 + 4 * ipOptionWords + data.length);
		out.writeInt(54 + 4 * ipOptionWords + data.length);
		out.write(new byte[12]); // MAC addresses
		out.writeShort(0x0800);
		// Version 4 goes in the high nibble and the header length in 32-bit words in the low
		// nibble: 5 words plus one per option word, so one option word makes 0x46.
		out.writeByte(0x45 + ipOptionWords); // IPv4, 20 byte header and the options
		out.writeByte(0);
		// The IP total length counts the IP and TCP headers and the payload, but not the 14
		// Ethernet bytes.
		out.writeShort(40 + 4 * ipOptionWords + data.length);
		// Identification, flags and fragment offset are all zero, and the IP checksum written
		// below is also zero.
		out.writeInt(0);
		out.writeByte(64);
		out.writeByte(6); // TCP
		out.writeShort(0);
		out.write(new byte[] { 127, 0, 0, (byte) (srcPort == 80 ? 2 : 1) });
		out.write(new byte[] { 127, 0, 0, (byte) (dstPort == 80 ? 2 : 1) });
		for (int i = 0; i < 4 * ipOptionWords; i++) {
			out.writeByte(1); // no-operation option
		}
		out.writeShort(srcPort);
		out.writeShort(dstPort);
		out.writeInt(seq);
		out.writeInt(ack);
		// Data offset of 5 words in the high nibble; no TCP options are written.
		out.writeByte(5 << 4); // 20 byte header
		out.writeByte(flags);
		out.writeShort(65535);
		// Zero TCP checksum and urgent pointer.
		out.writeInt(0);
		out.write(data);
	}

	/**
	 * Builds a classic pcap file in big-endian order, as DataOutputStream writes, with the
	 * Ethernet link type. It holds three TCP connections to port 80.
	 */
	private File pcap() throws IOException {
		File file = new File(tmp.getRoot(), "other.pcap");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		// Magic number, then version 2.4, zero time zone and accuracy, and a 65535 byte snapshot
		// length.
		out.writeInt(0xa1b2c3d4);
		out.writeShort(2);
		out.writeShort(4);
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(65535);
		out.writeInt(1); // Ethernet
		String request = "GET /pcap.txt HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n";
		String response = "HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: 5\r\n\r\nhello";
		// two exchanges on the one kept-alive connection, which then ends
		request += request.replace("pcap", "again");
		response += response;
		long t = T0 + 2000;
		// The sequence is SYN, SYN-ACK, then data with PSH-ACK. SYN and FIN each use one sequence
		// number, so data starts at 1001 and acknowledgements after the FIN add one more. The
		// doubled request is 87 bytes, so the server's data packet acknowledges 1088.
		packet(out, t, 40000, 80, 1000, 0, 0x02, "");
		packet(out, t + 1, 80, 40000, 5000, 1001, 0x12, "");
		packet(out, t + 2, 40000, 80, 1001, 5001, 0x18, request);
		packet(out, t + 3, 80, 40000, 5001, 1001 + request.length(), 0x18, response);
		// A FIN-ACK from each side and a final ACK close this connection.
		packet(out, t + 4, 40000, 80, 1001 + request.length(), 5001 + response.length(), 0x11, "");
		packet(out, t + 4, 80, 40000, 5001 + response.length(), 1002 + request.length(), 0x11, "");
		packet(out, t + 4, 40000, 80, 1002 + request.length(), 5002 + response.length(), 0x10, "");
		// and a POST on a second connection, kept alive
		String post = "POST /post HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Length: 3\r\n\r\na=1";
		// No FIN is sent on this connection, yet the expected lines still include this POST with
		// its body a=1.
		packet(out, t + 5, 40001, 80, 2000, 0, 0x02, "");
		packet(out, t + 5, 80, 40001, 6000, 2001, 0x12, "");
		packet(out, t + 6, 40001, 80, 2001, 6001, 0x18, post);
		packet(out, t + 7, 80, 40001, 6001, 2001 + post.length(), 0x18, response);
		// and a GET whose IP headers carry options, to a Host header with no number after its colon
		String options = "GET /options HTTP/1.1\r\nHost: 127.0.0.1:x\r\n\r\n";
		// Each packet here carries one IP option word of four no-operation bytes, so the TCP
		// header starts 4 bytes later. The Host port x is not numeric, and the expected URL for
		// this request has no port.
		packet(out, 1, t + 8, 40002, 80, 3000, 0, 0x02, "");
		packet(out, 1, t + 8, 80, 40002, 7000, 3001, 0x12, "");
		packet(out, 1, t + 8, 40002, 80, 3001, 7001, 0x18, options);
		packet(out, 1, t + 9, 80, 40002, 7001, 3001 + options.length(), 0x18, response);
		out.close();
		return file;
	}

	@Test
	public void filesFromOtherToolsImportIntoOneSession() throws Exception {
		// The JSON file's modification time becomes its transaction's start and end, as the last
		// expected line shows, along with method null and status -1.
		File json = new File(tmp.getRoot(), "dump.json");
		Files.write(json.toPath(), ascii("{\"a\":1}"));
		json.setLastModified(T0 + 4000);
		opened.clear();
		// Imports all five files in one call; exactly one session must be reported for all of them
		// together.
		SessionImportManager.access$1300(files, new File[] { saz(), trace(), pcap(), browserHar(), json });
		assertEquals(1, opened.size());
		// The expected lines follow start-time order because describe() sorts, so this order comes
		// from the times inside the files, not from the order the files were passed in.
		List<String> expected = new ArrayList<String>();
		expected.add("GET http://127.0.0.1:8081/saz.txt 200 1700000000000-1700000000030 [] [hello]");
		expected.add("POST http://127.0.0.1:8081/chunked 200 1700000000100-1700000000130 [a=1] [hello]");
		expected.add("GET http://127.0.0.1:8082/trace.txt 200 1700000001000-1700000001030 [] [hello]");
		expected.add("GET http://127.0.0.1/pcap.txt 200 1700000002002-1700000002003 [] [hello]");
		expected.add("GET http://127.0.0.1/again.txt 200 1700000002002-1700000002003 [] [hello]");
		expected.add("POST http://127.0.0.1/post 200 1700000002006-1700000002007 [a=1] [hello]");
		expected.add("GET http://127.0.0.1/options 200 1700000002008-1700000002009 [] [hello]");
		expected.add("GET http://127.0.0.1:8083/har.txt 200 1700000003000-1700000003030 [] [hello]");
		expected.add("POST http://127.0.0.1:8083/json 200 1700000003100-1700000003130 [{\"a\":1}] [hello]");
		expected.add("null Imported/dump.json -1 1700000004000-1700000004000 [] [{\"a\":1}]");
		assertEquals(expected, describe(opened.get(0)));
	}

	@Test
	public void exportsKeepQuotesAndBodiesThatDoNotDecode() throws Exception {
		// A query containing double quotes, and a response marked gzip whose body is not gzip
		// data.
		Session session = new Session();
		session.addTransaction(transaction("http://127.0.0.1:8080/say?q=\"hi\"",
				"GET /say?q=\"hi\" HTTP/1.1\r\nHost: 127.0.0.1:8080\r\n\r\n", null,
				"HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Encoding: gzip\r\n\r\n", "not gzip", T0));
		List<String> csv = Files.readAllLines(export(new CsvExporter(), session).toPath());
		// The CSV row must double each quote inside the quoted URL field.
		assertTrue(csv.get(1), csv.get(1).startsWith("\"http://127.0.0.1:8080/say?q=\"\"hi\"\"\",\"GET\",200,"));
		// The HAR export must still be written and must reopen as one transaction, despite the
		// body that does not decode.
		assertEquals(1, transactions(open(export(new HarExporter(), session))).size());
	}

	@Test
	public void csvAndXmlSummaryRowsMatchTheSession() throws Exception {
		Session session = recorded();
		List<String> csv = Files.readAllLines(export(new CsvExporter(), session).toPath());
		// One header row plus one row per transaction.
		assertEquals(3, csv.size());
		assertTrue(csv.get(0).startsWith("\"URL\",\"Method\",\"HTTP Status\","));
		assertTrue(csv.get(1), csv.get(1).startsWith("\"http://127.0.0.1:8080/index.html?q=1\",\"GET\",200,"));
		assertTrue(csv.get(2), csv.get(2).startsWith("\"http://127.0.0.1:8080/form\",\"POST\",302,"));

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Turns off loading of external DTDs in the parser, so parsing the summary does not depend
		// on fetching one.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = factory.newDocumentBuilder().parse(export(new XmlSummaryExporter(), session));
		NodeList rows = doc.getElementsByTagName("transaction");
		assertEquals(2, rows.getLength());
		// The path attribute holds the path without the ?q=1 query.
		assertEquals("/index.html", ((Element) rows.item(0)).getAttribute("path"));
		assertEquals("POST", ((Element) rows.item(1)).getAttribute("method"));
		// The summary carries no headers elements.
		assertEquals(0, doc.getElementsByTagName("headers").getLength());
	}
}
