/*
 * Holds a copy of one forwarded UDP packet until a handler thread sends it, and applies the
 * server's bandwidth throttling and recording when stats are on. Static helpers also handle a
 * simple CSV form: readArray splits one line into string values, readRecords pairs each following
 * line with header keys to build JSON objects, and toCsv, formatRows and toCsvRow write such
 * objects back out as lines.
 */
package com.xk72.proxy.forwarding;

import com.xk72.throttle.BandwidthLimiter;
import com.xk72.throttle.TransferState;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/** Holds a UDP datagram queued for sending, and updates bandwidth stats when it is sent. */
public class PendingDatagram {

  private DatagramForwardingProxyServer server;
  private DatagramChannel channel;
  private SocketAddress address;
  private byte[] data;
  private boolean toTarget;

  public PendingDatagram(DatagramForwardingProxyServer server, DatagramChannel channel, SocketAddress address, ByteBuffer packet, boolean toTarget) {
    this.server = server;
    this.channel = channel;
    this.address = address;
    // Copies from position to limit, so it expects position 0, as after flip; the copy lets the
    // selector reuse its shared buffer before this packet is sent.
    this.data = new byte[packet.limit()];
    packet.get(this.data);
    this.toTarget = toTarget;
  }

  public final void send() throws IOException {
    if (server.collectStats) {
      // update bandwidth stats
      BandwidthLimiter limiter = toTarget ? server.receiveStats : server.sendStats;
      TransferState state = toTarget ? server.config.getRequestState() : server.config.getResponseState();
      limiter.throttle(data.length, state);
      limiter.delay(state);
      limiter.recordTransfer(data.length, System.currentTimeMillis(), state);
    }
    this.channel.send(ByteBuffer.wrap(this.data), this.address);
  }

  public PendingDatagram() {
  }

  public static String readValue(JSONTokener xjson) throws JSONException {
    char c;
    // skip whitespace
    while ((c = xjson.next()) <= ' ' && c != 0) {
    }
    switch (c) {
      case 0:
        return null;
      case '\'':
      case '"':
        return xjson.nextString(c);
      case ',':
        xjson.back();
        return "";
      default:
        xjson.back();
        return xjson.nextTo(',');
    }
  }

  public static JSONArray readArray(JSONTokener x) throws JSONException {
    JSONArray ja = new JSONArray();
    while (true) {
      char c;
      // skip whitespace
      while ((c = x.next()) <= ' ' && c != 0 && (ja.length() == 0 || (c != '\n' && c != '\r'))) {
      }
      String v;
      switch (c) {
        case 0:
          v = null;
          break;
        case '\'':
        case '"':
          v = x.nextString(c);
          break;
        case ',':
          x.back();
          v = "";
          break;
        default:
          x.back();
          v = x.nextTo(',');
          break;
      }
      // Reaching the end of input where a value is expected returns null; readObject and
      // readRecords use this to detect that no rows remain.
      if (v == null) {
        break;
      }
      ja.put(v);
      // After a value, only spaces may come before the comma or the line end. For example, a, b
      // followed by a line break gives [a, b], while a quoted value followed by another character,
      // as in 'a'x, throws.
      while (true) {
        c = x.next();
        if (c == ',') {
          break;
        } else if (c == ' ') {
          continue;
        } else if (c == '\n' || c == '\r' || c == 0) {
          return ja;
        } else {
          throw x.syntaxError("Bad character '" + c + "' (" + (int) c + ").");
        }
      }
    }
    return null;
  }

  public static JSONObject readObject(JSONArray keys, JSONTokener xjson) throws JSONException {
    JSONObject o = null;
    JSONArray values = readArray(xjson);
    // A row becomes an object only when keys and values are both non-empty. Keys are paired by
    // index, so extra values are dropped, and in a short row the missing keys are left out,
    // because put with null removes the key.
    if (values != null && keys != null && keys.length() != 0 && values.length() != 0) {
      o = new JSONObject();
      for (int i = 0; i < keys.length(); i++) {
        o.put(keys.getString(i), values.opt(i));
      }
    }
    return o;
  }

  public static JSONArray parseArray(String text) throws JSONException {
    JSONTokener reader;
    // The first row is the header. For example, name,age then bob,3 on the next line gives [{name:
    // bob, age: 3}], with values kept as strings.
    return readRecords(readArray(reader = new JSONTokener(text)), reader);
  }

  public static JSONArray readRows(JSONTokener xjson) throws JSONException {
    return readRecords(readArray(xjson), xjson);
  }

  private static JSONArray parseRecords(JSONArray keys, String text) throws JSONException {
    return readRecords(keys, new JSONTokener(text));
  }

  public static JSONArray readRecords(JSONArray keys, JSONTokener xjson) throws JSONException {
    // Returns null, not an empty array, when there are no keys or no data rows.
    if (keys == null || keys.length() == 0) {
      return null;
    }
    JSONArray ja = new JSONArray();
    while (true) {
      JSONObject o = readObject(keys, xjson);
      if (o == null) {
        break;
      }
      ja.put(o);
    }
    if (ja.length() == 0) {
      return null;
    }
    return ja;
  }

  public static String toCsvRow(JSONArray values) {
    StringBuffer s = new StringBuffer();
    for (int i = 0; i < values.length(); i++) {
      if (i > 0) {
        s.append(',');
      }
      Object o = values.opt(i);
      if (o != null) {
        String str = o.toString();
        // Values containing a comma are quoted, using single quotes if the value already holds a
        // double quote; null values give an empty field, and each row ends with a newline.
        if (str.indexOf(',') >= 0) {
          if (str.indexOf('\"') >= 0) {
            s.append('\'');
            s.append(str);
            s.append('\'');
          } else {
            s.append('\"');
            s.append(str);
            s.append('\"');
          }
        } else {
          s.append(str);
        }
      }
    }
    s.append('\n');
    return s.toString();
  }

  public static String toCsv(JSONArray rows) throws JSONException {
    JSONObject row;
    JSONArray namesArray;
    // Column order is whatever row.names() returns for the first row; formatRows then reads each
    // row's values in that same order.
    if ((row = rows.optJSONObject(0)) != null && (namesArray = row.names()) != null) {
      return toCsvRow(namesArray) + formatRows(namesArray, rows);
    } else {
      return null;
    }
  }

  /** Return a set of records in CSV format (no header row), using the given set of property names. */
  public static String formatRows(JSONArray names, JSONArray rows) throws JSONException {
    if (names == null || names.length() == 0) {
      return null;
    }
    StringBuffer csv = new StringBuffer();
    for (int i = 0; i < rows.length(); i++) {
      JSONObject row;
      // Entries that are not JSON objects are skipped.
      if ((row = rows.optJSONObject(i)) != null) {
        csv.append(toCsvRow(row.toJSONArray(names)));
      }
    }
    return csv.toString();
  }

}
