/*
 * Base for the JSON viewers: decides whether a message holds JSON and supplies text clean-up
 * helpers. isJsonContent accepts the JSON content types from the headers alone. A short list of
 * generic types, or an X-JSON header, needs the body to be sniffed instead. Sniffing strips
 * comments and a leading callback name, checks that the first token opens an object or array, then
 * parses the whole body. canView runs the header test first and fetches the body only when that
 * test fails.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.gui.transaction.viewers.lib.AsyncTransactionViewer;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class JsonViewerBase extends AsyncTransactionViewer {
  private static String JSON_CONTENT_TYPE = "text/json";

  /**
   * Sniffing decodes at most this many bytes, 20480, before the full parse.
   */
  private static final int MAX_SNIFF_LENGTH = 20 * 1024; // 20kB

  private static String stripComments(String text) {
    // Double slash-style comments
    Pattern pattern = Pattern.compile("^//.*$", Pattern.MULTILINE);
    Matcher matcher = pattern.matcher(text);
    String stripped = matcher.replaceAll("");

    // asterisk-style comments
    pattern = Pattern.compile("/\\*.*?\\*/", Pattern.DOTALL);
    matcher = pattern.matcher(stripped);
    stripped = matcher.replaceAll("");

    return stripped;
  }

  protected static String unwrapJsonp(String json) {
    // The callback name may include dots and underscores, and a trailing semicolon is optional:
    // ns.cb({"a":1}); gives {"a":1}.
    Pattern pattern = Pattern.compile("^\\s*[a-zA-Z0-9_\\.]+\\((.*)\\);?\\s*$", Pattern.DOTALL);
    Matcher matcher = pattern.matcher(stripComments(json));
    if (matcher.matches()) {
      // A match returns text taken from the comment-stripped input; with no match the original
      // text, comments included, comes back.
      return matcher.group(1);
    } else {
      return json;
    }
  }

  private static String unwrapJsonpPrefix(String json) {
    // Matches only the callback name and opening parenthesis, so everything after it, including
    // any closing parenthesis, is kept.
    Pattern pattern = Pattern.compile("^\\s*[a-zA-Z0-9_\\.]+\\((.*)", Pattern.DOTALL);
    Matcher matcher = pattern.matcher(stripComments(json));
    if (matcher.matches()) {
      return matcher.group(1);
    } else {
      return json;
    }
  }

  /**
   * Null headers, a null or unlisted content type, or a sniff-only type with null data all give
   * false.
   */
  public static boolean isJsonContent(Fields headers, byte[] data, String extension) {
    if (headers == null) {
      return false;
    }

    String contentType = ContentTypes.guessMimeType(headers, extension);

    if (contentType != null) {
      if (contentType.equals(JSON_CONTENT_TYPE) || contentType.equals("application/json") || contentType.equals("application/x-json")) {
        return true;
      } else if (contentType.equals("application/javascript") || contentType.equals("text/plain") || contentType.equals("text/javascript") || contentType.equals("text/html") || contentType.equals("application/octet-stream") || headers.getField("X-JSON") != null) {
        if (data != null) {
          // sniff for JSON content
          return looksLikeJson(headers, data);
        } else {
          return false;
        }
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  public boolean canView(Transaction transaction, int message) {
    Fields headers = getHeaders(transaction, message);
    byte[] data = null;

    // First pass with null data decides on headers alone, so the body is not read for the JSON
    // content types.
    if (isJsonContent(headers, data, transaction.getPath())) {
      return true;
    }

    // Second pass loads the body so the generic content types can be sniffed.
    data = getBodyBytes(transaction, message);
    if (isJsonContent(headers, data, transaction.getPath())) {
      return true;
    }

    return false;
  }

  private static boolean looksLikeJson(Fields headers, byte[] data) {
    try {
      // Decoding only the first 20kB keeps the first-character check cheap on large bodies.
      String json = ContentTypes.decodeText(headers, data, 0, Math.min(data.length, MAX_SNIFF_LENGTH));

      Pattern pattern = Pattern.compile("^\\s*[a-zA-Z0-9_\\.]+\\((.*)", Pattern.DOTALL);
      Matcher matcher = pattern.matcher(stripComments(json));
      if (matcher.matches()) {
        json = matcher.group(1);
      }

      JSONTokener tokenizer = new JSONTokener(json);
      char firstChar;
      // nextClean returns the first significant character, and anything but { or [ rejects the
      // body without a full parse.
      if (((firstChar = tokenizer.nextClean()) != '{') && (firstChar != '[')) {
        return false;
      }

      // The full body is decoded and parsed as an object, then as an array; a JSONException from
      // the array parse makes the result false.
      json = ContentTypes.decodeText(headers, data);
      json = unwrapJsonp(json);
      try {
        new JSONObject(json);
      } catch (JSONException e1) {
        new JSONArray(json);
      }

      return true;
    } catch (JSONException e) {
      return false;
    }
  }
}
