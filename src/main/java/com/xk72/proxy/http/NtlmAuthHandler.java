/*
 * Builds the NTLM message for a proxy that challenges with NTLM or Negotiate, and tests header
 * values for those schemes. createNtlmResponse takes the first Proxy-Authenticate entry it can
 * use. With no token it returns a Type 1 message, which opens the handshake. With a Base64 token
 * it decodes the Type 2 challenge and answers with a Type 3 message built from the settings'
 * credentials. The helpers hold no state and match case-sensitively.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxySettings;
import com.xk72.proxy.codec.Base64Codec;

import jcifs.ntlmssp.NtlmMessage;
import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;

public final class NtlmAuthHandler implements ProxyModule {
  private static String NEGOTIATE_SCHEME = "Negotiate";
  private static String NTLM_SCHEME = "NTLM";
  private static int reserved = 0;

  public static NtlmAuthToken createNtlmResponse(Fields requestHeader, ProxySettings settings) throws java.io.IOException {
    String[] proxyAuthenticate = requestHeader.getFieldValues("Proxy-Authenticate");
    if (proxyAuthenticate == null) {
      return null;
    }
    
    String scheme = null;
    String token = null;
    
    for (int i = 0; i < proxyAuthenticate.length; i++) {
      String value = proxyAuthenticate[i];
      // An entry counts only if it is the bare scheme or the scheme followed by a space. For
      // "NTLMv2", indexOf(' ') is -1, not 4, so the entry is skipped and the scan moves on.
      if (value.startsWith(NTLM_SCHEME)) {
        // could be just "NTLM"
        if (value.length() == NTLM_SCHEME.length()) {
          scheme = NTLM_SCHEME;
          break;
        } else if ((value.indexOf(' ') == NTLM_SCHEME.length())) {
          scheme = NTLM_SCHEME;
          // The token starts after the separating space and is trimmed, so "NTLM abc " yields
          // "abc".
          token = value.substring(NTLM_SCHEME.length() + 1).trim();
          break;
        }
      } else {
        // could be just Negotiate
        if (value.startsWith(NEGOTIATE_SCHEME)) {
          if (value.length() == NEGOTIATE_SCHEME.length()) {
            scheme = NEGOTIATE_SCHEME;
            break;
          } else if (value.indexOf(' ') == NEGOTIATE_SCHEME.length()) {
            scheme = NEGOTIATE_SCHEME;
            token = value.substring(NEGOTIATE_SCHEME.length() + 1).trim();
            break;
          }
        }
      }
    }
    
    if (scheme == null) {
      return null;
    }
    
    NtlmMessage msg;
    // A missing token means no challenge has arrived yet, so the handshake starts over with Type
    // 1.
    Type2Message t2m = token != null ? new Type2Message(Base64Codec.decode(token)) : null;
    if (t2m == null) {
      msg = new Type1Message();
    } else {
      String domain = settings.getDomain();
      String user = settings.getUsername();
      String pass = settings.getPassword();
      
      if (user != null && (domain == null || domain.trim().length() == 0)) {
        int index = user.indexOf('\\');
        if (index == -1) {
          index = user.indexOf('/');
        }
        domain = index != -1 ? user.substring(0, index) : domain;
        user = index != -1 ? user.substring(index + 1) : user;
      }

      // Without a user name, no Type 3 message can be built, so no token is returned.
      if (user == null) {
        return null;
      }

      msg = new Type3Message(t2m, pass, domain, user, Type3Message.getDefaultWorkstation(), 0);
    }
    
    return new NtlmAuthToken(msg, scheme);
  }

  /**
   * Returns true if the provided <code>requestHeader</code> includes an NTLM authorization.
   */
  public static boolean hasNtlmAuthorization(Fields requestHeader) {
    String auth = requestHeader.getField("Proxy-Authorization");
    if (auth != null) {
      return isNtlmAuthorizationValue(auth);
    }
    return false;
  }

  private static boolean isNtlmAuthorizationValue(String s) {
    // Authorization values need a space after the scheme. Challenge values in isNtlmChallengeValue
    // need only the prefix, so a bare "NTLM" counts as a challenge but not as an authorization.
    return s.startsWith(NTLM_SCHEME + " ") || s.startsWith(NEGOTIATE_SCHEME + " ");
  }

  private static boolean isNtlmChallengeValue(String s) {
    return (s.startsWith(NTLM_SCHEME) || s.startsWith(NEGOTIATE_SCHEME));
  }

  public static boolean hasNtlmAuthorizationValue(String[] value) {
    for (int i = 0; i < value.length; i++) {
      if (isNtlmAuthorizationValue(value[i])) return true;
    }
    return false;
  }

  public static boolean hasNtlmChallenge(String[] proxyAuthenticate) {
    for (int i = 0; i < proxyAuthenticate.length; i++) {
      if (isNtlmChallengeValue(proxyAuthenticate[i])) return true;
    }
    return false;
  }
}
