/*
 * Checks that AuthorizationUtils turns Authorization and challenge header values into
 * scheme-specific objects and formats them back to the same text. Basic values become a
 * BasicAuthorization with a decoded user and password. Other schemes become generic objects
 * holding either name/value parameters or an opaque token. Malformed input either throws
 * ParseException or leaves a partial result that records the exception.
 */
package com.xk72.charles.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.List;

import org.junit.Test;

public class AuthorizationUtilsTest {
   @Test
   public void basicCredentialsRoundTrip() throws Exception {
      AuthorizationUtils.BasicAuthorization basic = (AuthorizationUtils.BasicAuthorization) AuthorizationUtils.parseAuthorization("Basic dXNlcjpwYTpzcw==");
      assertEquals("user", basic.getUserId());
      // The password keeps its embedded colon, so only the first colon of the decoded credential
      // separates user from password.
      assertEquals("pa:ss", basic.getPassword());
      basic.setPassword("secret");
      // format re-encodes the user and the new password together, so a changed field shows up in
      // the header text.
      assertEquals("Basic dXNlcjpzZWNyZXQ=", AuthorizationUtils.format(basic));
      assertNull(((AuthorizationUtils.BasicAuthorization) AuthorizationUtils.parseAuthorization("Basic dXNlcg==")).getPassword());
   }

   @Test
   public void digestParametersAndTokens() throws Exception {
      AuthorizationUtils.GenericAuthorization digest = (AuthorizationUtils.GenericAuthorization) AuthorizationUtils
            .parseAuthorization("Digest username=\"Mufasa\", realm=\"a, b\", qop=auth, nc=00000001");
      List params = digest.getParameters();
      // The comma inside the quoted realm does not split parameters, so four pairs come back and
      // the second keeps its comma.
      assertEquals(4, params.size());
      assertEquals("a, b", ((AuthorizationUtils.NameValue) params.get(1)).getValue());
      assertNull(digest.getParseException());
      assertEquals("Digest username=\"Mufasa\", realm=\"a, b\", qop=auth, nc=00000001", AuthorizationUtils.format(digest));

      AuthorizationUtils.GenericAuthorization ntlm = (AuthorizationUtils.GenericAuthorization) AuthorizationUtils.parseAuthorization("NTLM TlRMTVNTUAABAAAAB4IIAA==");
      // A bare token with no name=value pairs leaves the parameters null and is written back
      // unchanged.
      assertNull(ntlm.getParameters());
      assertEquals("NTLM TlRMTVNTUAABAAAAB4IIAA==", AuthorizationUtils.format(ntlm));

      AuthorizationUtils.Challenge challenge = AuthorizationUtils.parseChallenge("Basic realm=\"Secure Area\"");
      assertEquals("Basic", challenge.getScheme());
      assertEquals("Basic realm=\"Secure Area\"", AuthorizationUtils.format(challenge));
   }

   @Test
   public void malformedValues() throws Exception {
      AuthorizationUtils.GenericChallenge partial = (AuthorizationUtils.GenericChallenge) AuthorizationUtils.parseChallenge("Digest realm=\"x\", nonce=\"unterminated");
      assertNotNull(partial.getParseException());
      // Parsing stops at the unterminated quote, keeps the one parameter before it, and stores the
      // exception instead of throwing it.
      assertEquals(1, partial.getParameters().size());
      assertTrue(partial.getValue().startsWith("realm="));
      // An empty value and a Basic credential that is not valid base64 must both throw
      // ParseException.
      String[] bad = { "", "Basic !!notbase64!!" };
      for (int i = 0; i < bad.length; i++) {
         try {
            AuthorizationUtils.parseAuthorization(bad[i]);
            fail("parsed " + bad[i]);
         } catch (ParseException expected) {
         }
      }
   }
}
