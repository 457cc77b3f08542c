/*
 * Strips HTTP caching from traffic the tool is active for. On requests it drops the conditional
 * headers and asks for "no-cache"; on responses it drops the validators and expiry and marks the
 * body uncacheable. Both handlers check tool.isActiveFor per event and do nothing when the header
 * block is null. The tool reference is their only shared state.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

public final class NoCachingFilter extends ProxyAdapter implements CharlesToolFilter {

  private static final String ifNoneMatchHeader = "If-None-Match";
  private static final String ifModifiedSinceHeader = "If-Modified-Since";
  private static final String eTagHeader = "ETag";
  private static final String lastModifiedHeader = "Last-Modified";

  private static final String pragmaHeader = "Pragma";
  private static final String expiresHeader = "Expires";
  private static final String noCacheValue = "no-cache";
  private static final String cacheControlHeader = "Cache-Control";

  private NoCachingTool tool;

  public NoCachingFilter(NoCachingTool tool) {
    this.tool = tool;
  }

  public int getOrder() {
    return 100;
  }

  public void update(Configuration configuration) {
  }

  /**
   * Removing If-Modified-Since and If-None-Match stops the server answering 304 from a client's
   * cached copy, so a full response comes back.
   */
  public void receivedRequestHeader(ProxyEvent event) {
    if (tool.isActiveFor(event)) {
      final Fields requestHeader = event.getRequestHeader();
      if (requestHeader != null) {
        requestHeader.removeField(ifModifiedSinceHeader);
        requestHeader.removeField(ifNoneMatchHeader);
        // indexOf matches "no-cache" anywhere in the value, so "no-cache, no-store" counts and
        // nothing is added; a missing header or one like "max-age=0" gets a "no-cache" field
        // added.
        if (requestHeader.getField(pragmaHeader) == null || requestHeader.getField(pragmaHeader).indexOf(noCacheValue) == -1)
          requestHeader.addField(pragmaHeader, noCacheValue);
        if (requestHeader.getField(cacheControlHeader) == null || requestHeader.getField(cacheControlHeader).indexOf(noCacheValue) == -1)
          requestHeader.addField(cacheControlHeader, noCacheValue);
      }
    }
  }

  public void receivedResponseHeader(ProxyEvent event) {
    if (tool.isActiveFor(event)) {
      final Fields responseHeader = event.getResponseHeader();
      if (responseHeader != null) {
        // Expires is removed before "0" is added so only the new value remains; ETag and
        // Last-Modified go too, so the client has no validator to revalidate with later.
        responseHeader.removeField(expiresHeader);
        responseHeader.removeField(lastModifiedHeader);
        responseHeader.removeField(eTagHeader);
        responseHeader.addField(expiresHeader, "0");
        if (responseHeader.getField(cacheControlHeader) == null || responseHeader.getField(cacheControlHeader).indexOf(noCacheValue) == -1)
          responseHeader.addField(cacheControlHeader, noCacheValue);
      }
    }
  }

}
