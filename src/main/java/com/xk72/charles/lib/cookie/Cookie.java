/*
 * Models one cookie as a CookieList whose first pair is the cookie's name and value and whose
 * later pairs are attributes such as Path or Domain. parseCookies splits every Cookie header into
 * pairs through CookieList and groups each "$"-prefixed pair under the cookie before it. Attribute
 * getters and setters look pairs up by name, without regard to case, through CookieList.getPair.
 * SetCookie builds on the same list and accessors.
 */
package com.xk72.charles.lib.cookie;

import com.xk72.proxy.Fields;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Cookie
{
   /**
    * This is static, so it is hidden and not overridden by SetCookie's field of the same name, and
    * parseCookies always reads the "Cookie" header.
    */
   private static String cookieHeaderName = "Cookie";

   private static final String DOMAIN = "Domain";
   private static final String PORT = "Port";
   private static final String PATH = "Path";

   /**
    * Index 0 holds the name/value pair and later entries are attributes. The list passed to
    * Cookie(CookieList) is stored as is, so it is shared with the caller.
    */
   private CookieList cookies;

   public Cookie()
   {
      cookies = new CookieList();
   }

   public Cookie(CookieList list)
   {
      cookies = list;
   }

   public static List parseCookies(Fields fields)
   {
      List cookies = new ArrayList();

      // Each header value is parsed on its own and the results are joined in order. With no Cookie
      // header the result is an empty list.
      String[] values = fields.getFieldValues(cookieHeaderName);
      if (values != null)
      {
         for (int i = 0; i < values.length; i++)
         {
            cookies.addAll(parseCookieHeader(values[i]));
         }
      }

      return cookies;
   }

   private static List parseCookieHeader(String header)
   {
      CookieList cookieList;

      if (!(header.toLowerCase().trim().startsWith("$version")))
      {
         cookieList = CookieList.parse(header);
      }
      else
      {
         // a header starting with $Version may hold several comma-separated cookies
         List list = CookieList.parseList(header);
         // The comma-separated groups are flattened into one list so the loop below sees every
         // pair in header order.
         cookieList = new CookieList();
         for (Iterator it = list.iterator(); it.hasNext();)
         {
            cookieList.append((CookieList)it.next());
         }
      }

      List cookies = new ArrayList();
      Cookie lastCookie = null;

      int size = cookieList.size();
      for (int i = 0; i < size; i++)
      {
         CookiePair cookie = cookieList.get(i);

         if (cookie.getName() == null || cookie.getName().startsWith("$")) // an attribute of the preceding cookie
         {
            if (lastCookie != null)
            {
               // "$Path" becomes "Path", so getAttribute(PATH) finds it. A "$" pair that comes
               // before any cookie, such as a leading $Version, is dropped.
               cookie.setName(cookie.getName().substring(1));
               lastCookie.cookies.add(cookie);
            }
         }
         else
         {
            // For "$Version=1; a=1; $Path=/; b=2" the result is cookie a with Path "/" and cookie
            // b, while $Version is discarded.
            lastCookie = new Cookie();
            lastCookie.cookies.add(cookie);
            cookies.add(lastCookie);
         }
      }

      return cookies;
   }

   public final String getName()
   {
      // The cookie's name is the first pair's name. An empty list gives null.
      if (!cookies.isEmpty())
      {
         CookiePair cookie = cookies.get(0);
         return cookie.getName();
      }
      else
      {
         return null;
      }
   }

   private void setName(String name)
   {
      if (!cookies.isEmpty())
      {
         CookiePair cookie = cookies.get(0);
         cookie.setName(name);
      }
      else
      {
         // With no pairs yet, the name becomes a new first pair with a null value.
         cookies.add(new CookiePair(name, null));
      }
   }

   public final String getValue()
   {
      if (!cookies.isEmpty())
      {
         CookiePair cookie = cookies.get(0);
         return cookie.getValue();
      }
      else
      {
         return null;
      }
   }

   private void setValue(String value)
   {
      if (!cookies.isEmpty())
      {
         CookiePair cookie = cookies.get(0);
         cookie.setValue(value);
      }
      else
      {
         // A value can only be set once a first pair exists, which means the name has to be set
         // first.
         throw new IllegalStateException("Tried to set the value on a cookie that doesn't have a name.");
      }
   }

   public final String getDomain()
   {
      return getAttribute(DOMAIN);
   }

   public final void setDomain(String domain)
   {
      setAttribute(DOMAIN, domain);
   }

   public final String getPort()
   {
      return getAttribute(PORT);
   }

   private void setPort(String port)
   {
      setAttribute(PORT, port);
   }

   public final String getPath()
   {
      return getAttribute(PATH);
   }

   public final void setPath(String path)
   {
      setAttribute(PATH, path);
   }

   protected final String getAttribute(String name)
   {
      if (!cookies.isEmpty())
      {
         CookiePair pair = cookies.getPair(name);
         if (pair != null)
         {
            return pair.getValue();
         }
         else
         {
            return null;
         }
      }
      else
      {
         return null;
      }
   }

   protected final void setAttribute(String name, String value)
   {
      // A null value removes the attribute. Otherwise an existing pair is updated in place,
      // keeping its original spelling because the lookup ignores case, or a new pair is appended.
      CookiePair pair = cookies.getPair(name);
      if (value != null)
      {
         if (pair != null)
         {
            pair.setValue(value);
         }
         else
         {
            cookies.add(new CookiePair(name, value));
         }
      }
      else
      {
         if (pair != null)
         {
            cookies.remove(pair);
         }
      }
   }

   protected final boolean hasAttribute(String name)
   {
      if (!cookies.isEmpty())
      {
            CookiePair pair = cookies.getPair(name);
            // This is true whenever the pair exists, even with a null value, which is how flags
            // such as Secure are tested.
            return (pair != null ? true : false);
      }
      else
      {
         return false;
      }
   }

   /**
    * A flag is stored as a pair with a null value, so it serialises as the bare name. Clearing the
    * flag removes the pair.
    */
   protected final void setFlag(String name, boolean set)
   {
      CookiePair pair = cookies.getPair(name);
      if (set)
      {
         if (pair != null)
         {
            pair.setValue(null);
         }
         else
         {
            cookies.add(new CookiePair(name, null));
         }
      }
      else
      {
         if (pair != null)
         {
            cookies.remove(pair);
         }
      }
   }

   public final CookieList getParts()
   {
      // This is the live list, so SetCookie.toHeaderString and any caller edits see and change
      // this cookie's pairs directly.
      return cookies;
   }
}
