/*
 * Imports a SAZ zip archive into a Session, with one Transaction per numbered session in the
 * archive. Each entry under raw/ whose name starts with digits is routed by its suffix. The
 * request text, the XML metadata and the response text all go to the Transaction stored under that
 * number, so they may appear in any zip order. Request and response parsing share the same steps:
 * a header reader, optional chunked decoding and a buffered body copy. Metadata is parsed with
 * Commons Digester into the nested bean classes and then copied onto the Transaction. After the
 * zip is closed, the transactions are added to the session sorted by their number string.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.RequestLine;
import com.xk72.proxy.io.ChunkedInputStream;
import com.xk72.proxy.io.HeaderLineReader;
import com.xk72.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

public final class SessionSazImporter implements SessionImporter {
  /**
   * Cache of the timers bean class, filled on first use in parseMetadata; it holds the same class
   * as SessionSazImporter$FiddlerSessionTimers.class.
   */
  private static Class timersClass;

  /**
   * Any failure ends the whole import and is rethrown unchanged through sneakyThrow, even though
   * no exception is declared; this includes a checked IOException from the zip and a runtime
   * exception from a single bad entry.
   */
  public final Session importSession(File file, Session session) {
    try {
      if(session == null)
        session = new Session();
      // Group 1 is the run of leading digits, so raw/12_c.txt gives id 12; entries outside raw/,
      // or without digits followed by an underscore, are ignored.
      final Pattern p = Pattern.compile("^raw/([0-9]+)_.*");
      HashMap hashmap = new HashMap();
      ZipFile zipfile = new ZipFile(file);
      try {
        for(Enumeration enumeration = zipfile.entries(); enumeration.hasMoreElements();) {
          ZipEntry zipentry = (ZipEntry)enumeration.nextElement();
          String name = zipentry.getName();
          Matcher matcher = p.matcher(name);
          if(matcher.matches()) {
            String id;
            // Suffix _c.txt is the request, _m.xml the metadata and _s.txt the response. Other
            // suffixes are skipped, and a transaction is created only when one of these three
            // matches.
            if((id = matcher.group(1)) != null)
            if(name.endsWith("_c.txt"))
              readRequest(zipfile.getInputStream(zipentry), getOrCreateTransaction(id, hashmap));
            else
            if(name.endsWith("_m.xml"))
              parseMetadata(zipfile.getInputStream(zipentry), getOrCreateTransaction(id, hashmap));
            else
            if(name.endsWith("_s.txt"))
              readResponse(zipfile.getInputStream(zipentry), getOrCreateTransaction(id, hashmap));
          }

        }
      } finally {
        zipfile.close();
      }
      ArrayList arraylist;
      // Keys are strings, so the order is lexicographic: ids 2, 10 and 9 come out as 10, 2, 9. A
      // transaction that has only some of its three parts is still added.
      Collections.sort(arraylist = new ArrayList(hashmap.keySet()));
      for(Iterator iterator = arraylist.iterator(); iterator.hasNext(); session.addTransaction((Transaction)hashmap.get(iterator.next())));
      return session;
    } catch(Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Returns false and leaves the transaction untouched when no header block can be read. Otherwise
   * the whole body is buffered and stored only when it is non-empty. The size set here and the
   * size from the x-responsebodytransferlength flag overwrite each other, so whichever entry is
   * read later in zip order wins.
   */
  private boolean readResponse(InputStream stream, Transaction transaction) throws IOException {
    HeaderLineReader headerlinereader = new HeaderLineReader(stream);
    HttpFields httpfields = new HttpFields();
    if(httpfields.read(headerlinereader)) {
      ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
      // The header reader itself serves as the body stream, so the body starts right after the
      // header block it has already consumed.
      InputStream inputstream = decodeBody(transaction, httpfields, headerlinereader);
      StreamUtil.copy(inputstream, bytearrayoutputstream);
      inputstream.close();
      transaction.setResponseHeader(httpfields);
      if(bytearrayoutputstream.size() > 0) {
        transaction.setResponseBody(bytearrayoutputstream.toByteArray());
        transaction.setResponseSize(bytearrayoutputstream.size());
      }
      transaction.setStatus(80);
      return true;
    }
    headerlinereader.close();
    return false;
  }

  /**
   * Only a Transfer-Encoding of chunked, in any letter case, is unwrapped and flags the body as
   * decoded; any other value, or a missing header, returns the stream as it is.
   */
  private static InputStream decodeBody(Transaction transaction, HttpFields fields, InputStream stream) {
    String encoding;
    if((encoding = fields.getField("Transfer-Encoding")) != null && encoding.equalsIgnoreCase("chunked")) {
      stream = new ChunkedInputStream(stream);
      transaction.setResponseBodyDecoded(true);
    }
    return stream;
  }

  /**
   * The Digester starts with the session bean on its stack. A SessionTimers element at any depth
   * creates a timers bean, copies the listed attributes onto it, and at the element's end passes
   * it to setSessionTimers on the object below. Each SessionFlag element calls setFlag with its N
   * and V attributes.
   */
  private static void parseMetadata(InputStream stream, Transaction transaction) {
    try {
      SessionSazImporter$FiddlerSession fiddlersession = new SessionSazImporter$FiddlerSession();
      Digester digester = new Digester();
      digester.push(fiddlersession);
      Class class1 = timersClass;
      // The class is worked out once from an empty array's component type and then reused from the
      // static field.
      if(class1 == null) {
        class1 = new SessionSazImporter$FiddlerSessionTimers[0].getClass().getComponentType();
        timersClass = class1;
      }
      digester.addObjectCreate("*/SessionTimers", class1);
      digester.addSetNext("*/SessionTimers", "setSessionTimers");
      digester.addSetProperties("*/SessionTimers", "ClientConnected", "clientConnected");
      digester.addSetProperties("*/SessionTimers", "ClientBeginRequest", "clientBeginRequest");
      digester.addSetProperties("*/SessionTimers", "ClientDoneRequest", "clientDoneRequest");
      digester.addSetProperties("*/SessionTimers", "GatewayTime", "gatewayTime");
      digester.addSetProperties("*/SessionTimers", "DNSTime", "dnsTime");
      digester.addSetProperties("*/SessionTimers", "TCPConnectTime", "tcpConnectTime");
      digester.addSetProperties("*/SessionTimers", "HTTPSHandshakeTime", "httpsHandshakeTime");
      digester.addSetProperties("*/SessionTimers", "ServerConnected", "serverConnected");
      digester.addSetProperties("*/SessionTimers", "FiddlerBeginRequest", "fiddlerBeginRequest");
      digester.addSetProperties("*/SessionTimers", "ServerGotRequest", "serverGotRequest");
      digester.addSetProperties("*/SessionTimers", "ServerBeginResponse", "serverBeginResponse");
      digester.addSetProperties("*/SessionTimers", "ServerDoneResponse", "serverDoneResponse");
      digester.addSetProperties("*/SessionTimers", "ClientBeginResponse", "clientBeginResponse");
      digester.addSetProperties("*/SessionTimers", "ClientDoneResponse", "clientDoneResponse");
      digester.addCallMethod("*/SessionFlag", "setFlag", 2);
      digester.addCallParam("*/SessionFlag", 0, "N");
      digester.addCallParam("*/SessionFlag", 1, "V");
      // imported files are untrusted: do not resolve external entities
      digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
      digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      try {
        digester.parse(stream);
      } catch(SAXException saxexception) {
        throw new IOException("Failed to parse metadata XML", saxexception);
      }
      // The four times are parsed in order. If one fails, the earlier ones stay set, the later
      // ones are skipped, and only a message is logged.
      SessionSazImporter$FiddlerSessionTimers fiddlersessiontimers = fiddlersession.getSessionTimers();
      try {
        transaction.setStartTime(parseTime(fiddlersessiontimers.getClientBeginRequest()));
        transaction.setRequestTime(parseTime(fiddlersessiontimers.getClientDoneRequest()));
        transaction.setResponseTime(parseTime(fiddlersessiontimers.getServerBeginResponse()));
        transaction.setEndTime(parseTime(fiddlersessiontimers.getClientDoneResponse()));
      } catch(ParseException parseexception) {
        System.err.println((new StringBuffer()).append("SAZ: Failed to parse metadata date: ").append(parseexception).toString());
      }
      // Each flag is applied only when present. A malformed port or length throws
      // NumberFormatException, which ends the whole import through the outer handler.
      if(fiddlersession.getFlag("x-clientip") != null)
        transaction.setClientAddress(InetAddress.getByName(fiddlersession.getFlag("x-clientip")));
      if(fiddlersession.getFlag("x-clientport") != null)
        transaction.setClientLocalPort(Integer.parseInt(fiddlersession.getFlag("x-clientport")));
      if(fiddlersession.getFlag("x-hostip") != null)
        transaction.setRemoteAddress(InetAddress.getByName(fiddlersession.getFlag("x-hostip")));
      if(fiddlersession.getFlag("x-egressport") != null)
        transaction.setRemoteLocalPort(Integer.parseInt(fiddlersession.getFlag("x-egressport")));
      if(fiddlersession.getFlag("x-responsebodytransferlength") != null)
        transaction.setResponseSize(Long.parseLong(fiddlersession.getFlag("x-responsebodytransferlength")));
      // Only the process flag feeds the notes; trim removes the trailing newline, and the notes
      // stay unset when the buffer is empty.
      StringBuffer stringbuffer = new StringBuffer();
      if(fiddlersession.getFlag("x-processinfo") != null)
        stringbuffer.append((new StringBuffer()).append("Client Process: ").append(fiddlersession.getFlag("x-processinfo")).append("\n").toString());
      if(stringbuffer.length() > 0)
        transaction.setNotes(stringbuffer.toString().trim());
      stream.close();
    } catch(Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Null yields 0. The fraction is cut to at most three digits (.1234567 becomes .123), and the
   * first signed number followed by a colon loses the colon (-08:00 becomes -0800), so the SSS and
   * Z fields can read them. The offset rewrite never touches the date's hyphens, because after
   * each of them comes another hyphen or a T, not a colon. The result is in epoch milliseconds.
   */
  private static long parseTime(String s) throws ParseException {
    if(s == null)
      return 0L;
    String normalized = s.replaceFirst("(\\.[0-9]{1,3})[0-9]*", "$1");
    normalized = normalized.replaceFirst("((\\+|-)[0-9]+):([0-9]+)", "$1$3");
    // The placeholder compared here has no fraction or offset and would not match the pattern, so
    // it maps to 0, like a missing value.
    if(normalized.equals("0001-01-01T00:00:00"))
      return 0L;
    SimpleDateFormat simpledateformat;
    return (simpledateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")).parse(normalized).getTime();
  }

  /**
   * Like readResponse, this returns false without touching the transaction when no header block is
   * read. The body is buffered before the first line is parsed. A ProxyException from that parsing
   * is swallowed, so the headers and body are kept even when the method, host or URL stay unset.
   */
  private boolean readRequest(InputStream stream, Transaction transaction) throws IOException {
    HeaderLineReader headerlinereader = new HeaderLineReader(stream);
    HttpFields httpfields = new HttpFields();
    if(httpfields.read(headerlinereader)) {
      transaction.setRequestHeader(httpfields);
      InputStream inputstream = headerlinereader;
      String encoding;
      if((encoding = httpfields.getField("Transfer-Encoding")) != null && encoding.equalsIgnoreCase("chunked"))
        inputstream = new ChunkedInputStream(headerlinereader);
      ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
      StreamUtil.copy(inputstream, bytearrayoutputstream);
      headerlinereader.close();
      try {
        RequestLine requestline = httpfields.parseRequestFirstLine();
        transaction.setMethod(requestline.getMethod());
        transaction.setProtocolVersion(requestline.getProtocolVersion());
        if("CONNECT".equals(transaction.getMethod())) {
          String target;
          // The last colon splits host from port, so host:443 gives host and 443, and a bracketed
          // IPv6 literal keeps its own colons in the host. A non-numeric port throws
          // NumberFormatException, which is not caught here.
          int colon = (target = requestline.getUri()).lastIndexOf(':');
          if(colon == -1)
            throw new ProxyException((new StringBuffer()).append("CONNECT request didn't include a port: ").append(target).toString());
          String host = target.substring(0, colon);
          int port = Integer.parseInt(target.substring(colon + 1));
          transaction.setProtocol("https");
          transaction.setHost(host);
          transaction.setPort(port);
        } else {
          // An absolute URI sets the whole URL. A relative one such as /index.html throws
          // MalformedURLException, so the host comes from the Host header and the URI is kept as
          // the file.
          try {
            transaction.setURL(new URL(requestline.getUri()));
          } catch(MalformedURLException malformedurlexception) {
            transaction.setHost(httpfields.get("Host"));
            transaction.setFile(requestline.getUri());
          }
        }
      } catch(ProxyException proxyexception) { }
      if(bytearrayoutputstream.size() > 0) {
        transaction.setRequestBody(bytearrayoutputstream.toByteArray());
        transaction.setRequestSize(bytearrayoutputstream.size());
      }
      return true;
    }
    headerlinereader.close();
    return false;
  }

  /**
   * Ids are compared as strings, so 07 and 7 would become two separate transactions.
   */
  private static Transaction getOrCreateTransaction(String s, Map map) {
    Transaction transaction;
    if((transaction = (Transaction)map.get(s)) == null) {
      transaction = new Transaction();
      map.put(s, transaction);
    }
    return transaction;
  }

  // rethrows checked exceptions without declaring them
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the original throwable is thrown as it is. The
    // RuntimeException return type only lets callers write throw sneakyThrow(t), so the compiler
    // sees that the path ends there.
    throw (T) thrown;
  }
}
