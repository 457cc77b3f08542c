/*
 * Learns which HTML page refers to each .swf file, then adds that page as the Referer on later
 * requests for the SWF that arrive without one. receivingResponseBody scans HTML bodies chunk by
 * chunk for .swf references, resolves them against the page URL and records them in swfReferers.
 * receivedRequestHeader looks the requested URL up in that map. The map is shared across all
 * events and threads, so every access holds its lock. receivedResponseHeader asks for decoded
 * bodies on every response, so the scan sees plain text rather than compressed bytes.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

import java.net.URL;
import java.util.HashMap;

import org.apache.oro.text.perl.Perl5Util;
import org.apache.oro.text.regex.PatternMatcherInput;

public final class SwfRefererFilter extends ProxyAdapter implements CharlesToolFilter {

  /**
   * Only the last 2048 characters of a page body are kept between chunks.
   */
  private static final int maxBodyLength = 2048;
  private static final String bodyAttributeKey = "charles.SwfReferer.body";

  private Perl5Util perlUtil = new Perl5Util();
  /**
   * Maps an absolute SWF URL string to the URL of the page that referenced it; a later page naming
   * the same SWF replaces the entry.
   */
  private HashMap swfReferers = new HashMap();
  private RefererEnhancementTool tool;

  public SwfRefererFilter(RefererEnhancementTool tool) {
    this.tool = tool;
  }

  public int getOrder() {
    return 100;
  }

  public void update(Configuration configuration) {
  }

  public void receivedRequestHeader(ProxyEvent event) {
    // Requests that already carry a Referer are left alone.
    if (tool.isActiveFor(event) && event.getRequestHeader().get("Referer") == null) {
      URL url;
      try {
        url = event.toURL();
      } catch (Exception e) {
        System.err.println("SwfReferer.receivedResponse: making url from \"" + event + "\": " + e);
        return;
      }
      final URL swfReferer;
      synchronized (swfReferers) {
        // The lookup is by the exact URL string, so a request whose query string differs from the
        // referenced one gets no Referer.
        swfReferer = (URL) swfReferers.get(url.toString());
      }
      if (swfReferer != null) {
        event.getRequestHeader().addField("Referer", swfReferer.toString());
      }
    }
  }

  public void receivedResponseHeader(ProxyEvent event) {
    event.setWantResponseBodyDecoded();
  }

  public void receivingResponseBody(ProxyEvent event) {
    final String contentTypeString = ContentTypes.getBaseContentType(event.getResponseHeader());
    if (contentTypeString != null && contentTypeString.equals("text/html") && tool.isActiveFor(event)) {
      // The body buffer lives on the event as an attribute, so the chunks of one response build on
      // each other.
      StringBuffer body = (StringBuffer) event.getAttribute(bodyAttributeKey);
      if (body == null) {
        body = new StringBuffer();
        event.setAttribute(bodyAttributeKey, body);
      }

      URL url;
      try {
        url = event.toURL();
      } catch (Exception e) {
        System.err.println("SwfReferer.receivedResponse: making url from \"" + event + "\": " + e);
        return;
      }

      // Chunk bytes become text in the platform default charset.
      body.append(new String(event.getReceivingBuffer(), 0, event.getReceivingBufferLength()));
      final PatternMatcherInput input = new PatternMatcherInput(body.toString());

      // Perl5Util keeps the last match internally and group(1) reads it, so matching and reading
      // the group must stay together under one lock.
      synchronized (perlUtil) {
      while (perlUtil.match("/([^=\"'<>]+\\.swf)[\"'\\s>]/is", input)) {
        final String swfUrlPart = perlUtil.group(1);
        URL swfUrl;
        try {
          swfUrl = new URL(url, swfUrlPart);
          synchronized (swfReferers) {
            swfReferers.put(swfUrl.toString(), event.toURL());
          }
        } catch (Exception e) {
          System.err.println("SwfReferer.receivedResponse: making swf url from \"" + swfUrlPart + "\": " + e);
        }
      }
      }

      // Keeping the tail lets a reference split across two chunks match on the next pass. The kept
      // tail is rescanned, so a reference may be stored again with the same page URL.
      if (body.length() > maxBodyLength) body.delete(0, body.length() - maxBodyLength);      // limit accumulated body size
    }
  }

}
