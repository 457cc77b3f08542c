/*
 * Parses Set-Cookie header values into SetCookie objects, each wrapping the CookieList of one
 * cookie, and reads response attributes such as Max-Age, Expires and Secure from it. A header is
 * first split on commas. If any piece holds an Expires pair, the whole header is re-parsed as a
 * single cookie, because the date itself contains a comma. toHeaderString joins the cookies' live
 * pair lists back into one header value.
 */
package com.xk72.charles.lib.cookie;

import com.xk72.proxy.Fields;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class SetCookie extends Cookie
{
   /**
    * This hides Cookie's field, so parseSetCookieHeaders reads the "Set-Cookie" header.
    */
   private static String cookieHeaderName = "Set-Cookie";

   private static final String COMMENT = "Comment";
   private static final String COMMENT_URL = "CommentURL";
   private static final String MAX_AGE = "Max-Age";
   private static final String EXPIRES = "Expires";
   private static final String VERSION = "Version";
   private static final String DISCARD = "Discard";
   private static final String SECURE = "Secure";

   /**
    * Instances are created only by parseCookieHeader, and each wraps the list it is given.
    */
   private SetCookie(CookieList cookies)
   {
      super(cookies);
   }

   public static List parseSetCookieHeaders(Fields fields)
   {
      List setCookies = new ArrayList();

      // Each Set-Cookie value is parsed separately and the results are concatenated in header
      // order. With no such header the list is empty.
      String[] values = fields.getFieldValues(cookieHeaderName);
      if (values != null)
      {
         for (int i = 0; i < values.length; i++)
         {
            setCookies.addAll(parseCookieHeader(values[i]));
         }
      }

      return setCookies;
   }

	public static List parseCookieHeader(String header)
	{
      List cookieList;

      // an Expires date may contain commas, so such a header is parsed as a single cookie
      cookieList = CookieList.parseList(header);
      boolean permanent = false;
      for (Iterator it = cookieList.iterator(); it.hasNext();)
      {
         CookieList list = (CookieList)it.next();
         // The lookup ignores case. For "a=1; Expires=X, Y", parseList gives [a=1, Expires=X] and
         // [Y], and the Expires pair is found here.
         CookiePair expires = list.getPair("Expires");
         if (expires != null)
         {
            permanent = true;
            break;
         }
      }

      if (permanent)
      {
         // The whole header becomes one cookie, so Expires reads "X, Y". Any other comma-separated
         // cookies in the same value are then merged into that one cookie.
         cookieList = Collections.singletonList(CookieList.parse(header));       
      }
      
      List setCookies = new ArrayList();
		Iterator cookiesIterator = cookieList.iterator();
		while (cookiesIterator.hasNext())
		{
			CookieList cookies = (CookieList)cookiesIterator.next();
			setCookies.add(new SetCookie(cookies));
		}

		return setCookies;
	}

   public static String toHeaderString(List setCookies)
   {
      List cookies = new ArrayList();
      for (Iterator it = setCookies.iterator(); it.hasNext();)
      {
         SetCookie cookie = (SetCookie)it.next();
         // Each cookie's live pair list is passed through, so CookieList.toHeaderString writes the
         // cookies as they are now.
         cookies.add(cookie.getParts());
      }

      return CookieList.toHeaderString(cookies);
   }

   public final String getComment()
   {
      return getAttribute(COMMENT);
   }

   private void setComment(String comment)
   {
      setAttribute(COMMENT, comment);
   }

   public final String getCommentURL()
   {
      return getAttribute(COMMENT_URL);
   }

   private void setCommentURL(String commentUrl)
   {
      setAttribute(COMMENT_URL, commentUrl);
   }

   public final String getMaxAge()
   {
      return getAttribute(MAX_AGE);
   }

   private void setMaxAge(String maxAge)
   {
      setAttribute(MAX_AGE, maxAge);
   }

   public final String getExpires()
   {
      return getAttribute(EXPIRES);
   }

   private void setExpires(String expires)
   {
      setAttribute(EXPIRES, expires);
   }

   public final String getVersion()
   {
      return getAttribute(VERSION);
   }

   private void setVersion(String version)
   {
      setAttribute(VERSION, version);
   }

   public final boolean isDiscard()
   {
      // This is true when a Discard pair exists, whatever its value.
      return hasAttribute(DISCARD);
   }

   private void setDiscard(boolean discard)
   {
      setFlag(DISCARD, discard);
   }

   public final boolean isSecure()
   {
      // This is true when a Secure pair exists, whatever its value.
      return hasAttribute(SECURE);
   }

   private void setSecure(boolean secure)
   {
      setFlag(SECURE, secure);
   }

	private boolean isSession()
	{
		// The cookie counts as a session cookie when neither Max-Age nor Expires has a non-null
		// value. An Expires pair with no value therefore still counts as absent.
		return (getAttribute(MAX_AGE) == null && getAttribute(EXPIRES) == null);
	}
}
