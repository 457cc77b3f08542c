/*
 * Detects whether a response's Proxy-Authenticate values offer Basic authentication. When the
 * proxy settings found for a remote host require authentication, it adds a Basic
 * Proxy-Authorization field holding the Base64 of "username:password". Both methods are static and
 * keep no state.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxySettings;
import com.xk72.proxy.ProxySettingsLookup;
import com.xk72.proxy.codec.Base64Codec;

public final class BasicAuthHandler implements ProxyModule {
  
  private static String BASIC_SCHEME = "Basic";

  public static boolean hasBasicChallenge(Fields response) {
    String[] proxyAuthenticate = response.getFieldValues("Proxy-Authenticate");
    if (proxyAuthenticate == null) {
      return false;
    }

    for (int i = 0; i < proxyAuthenticate.length; i++) {
      String challenge = proxyAuthenticate[i];
      // The match ignores case and looks only at the prefix, so "basic realm=x" counts.
      if (challenge.toUpperCase().startsWith(BASIC_SCHEME.toUpperCase())) {
        return true;
      }
    }
    return false;
  }
  
  public static void addBasicAuthorization(ProxySettingsLookup lookup, String remoteHost, Fields request) {
    ProxySettings settings = lookup.findSettings(remoteHost);
    if (settings.isRequiresAuthentication()) {
      String auth = settings.getUsername() + ":" + settings.getPassword();
      String encoded = Base64Codec.encode(auth.getBytes());
      request.addField("Proxy-Authorization", BASIC_SCHEME + " " + encoded);
    }
  }
}
