/*
 * Checks the form codecs. FormData splits urlencoded text into ordered name/value pairs.
 * FormBodyBuilder encodes parameters in its chosen charset and reports the matching Content-Type.
 * UrlCodec falls back to UTF-8 when given a charset name it does not know.
 */
package com.xk72.charles.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xk72.proxy.Fields;

import org.junit.Test;

public class FormCodecTest {
   @Test
   public void formDataParsesPairsAndBareTokens() {
      FormData form = new FormData("a=1&name=caf%C3%A9+au+lait&flag&&x=%u00e9", "UTF-8");
      // Four entries: the empty segment between the two ampersands is skipped, while the bare
      // "flag" is kept with a null value.
      assertEquals(4, form.size());
      assertEquals("café au lait", form.getValue("name"));
      assertNull(form.getValue("flag"));
      // Besides %XX bytes and '+' for space, the %uXXXX form is decoded to its character.
      assertEquals("é", form.getValue("x"));
      // A semicolon separates pairs as an ampersand does, and getName is indexed from zero.
      assertEquals("b", new FormData("a=x;b=y", null).getName(1));
      assertEquals("bad escape kept as it is", "%zz", new FormData("a=%zz", "UTF-8").getValue("a"));

      Fields fields = new Fields();
      fields.setField("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
      assertTrue(FormData.isFormUrlEncoded(fields));
   }

   @Test
   public void bodyBuilderEncodesValuesInItsCharset() throws Exception {
      FormBodyBuilder builder = new FormBodyBuilder();
      builder.setCharset("ISO-8859-1");
      builder.addParameter("q", "a b&é");
      builder.addParameter("n", (Object) null);
      // With ISO-8859-1, é becomes the single byte %E9, & becomes %26, space becomes +, and a null
      // value becomes an empty value.
      assertEquals("q=a+b%26%E9&n=", new String(builder.build(), "US-ASCII"));
      assertEquals("application/x-www-form-urlencoded; charset=ISO-8859-1", builder.getContentType());
   }

   @Test
   public void urlCodecFallsBackToUtf8ForUnknownCharsets() {
      assertEquals("a%2Fb+c", UrlCodec.encode("a/b c", "no-such-charset"));
      assertEquals("café", UrlCodec.decode("caf%C3%A9", "no-such-charset"));
      assertEquals("é", UrlCodec.decode("%E9", "ISO-8859-1"));
   }
}
