/*
 * Finds service implementations by reading META-INF/services/<interface name> files through class
 * loaders and creating one instance per listed class. Results are cached per service, and the
 * method is synchronized, so later calls return the same instances.
 */
package com.xk72.charles.lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ServiceLookup {

   private static final String SERVICES_PREFIX = "META-INF/services/";

   /**
    * Maps a resource path to its instance list. Lists are filled once, shared with every caller
    * and never removed.
    */
   private static HashMap servicesCache = new HashMap();

   public static synchronized Iterator loadServices(Class clazz, ClassLoader[] loaders) {
      String service = SERVICES_PREFIX + clazz.getName();

      List instances;
      // On a cache hit the loaders argument is ignored, so the first call's loaders decide the
      // result for good.
      if ((instances = (List) servicesCache.get(service)) != null)
         return instances.iterator();
      else {
         instances = new ArrayList();
         servicesCache.put(service, instances);
      }

      // With no loaders given, the service class's own loader is used.
      if (loaders == null)
         loaders = new ClassLoader[]{clazz.getClassLoader()};

      for (int i = 0; i < loaders.length; i++) {
         ClassLoader cl = loaders[i];
         try {
            Enumeration e = cl.getResources(service);
            if (e.hasMoreElements()) {
               while (e.hasMoreElements()) {
                  try {
                     URL url = (URL) e.nextElement();
                     // A file that fails to open or read is skipped, and the remaining files are
                     // still read.
                     readServiceFile(new InputStreamReader(url.openStream(), "UTF-8"), cl, instances);
                  } catch (Exception ex) {
                     // ignore
                  }
               }
            } else {
               // Fallback when the loader lists no resources.
               InputStream is;
               if ((is = cl.getResourceAsStream(service)) == null) {
                  // try the part after the last dot
                  is = cl.getResourceAsStream(service.substring(service.lastIndexOf('.') + 1));
               }
               if (is != null)
                  readServiceFile(new InputStreamReader(is, "UTF-8"), cl, instances);
            }
         } catch (IOException e) {
            // ignore
         }
      }

      return instances.iterator();
   }

   /**
    * Drops text after '#' and trims each line. Every remaining name is loaded through the given
    * loader and created with its no-argument constructor. A failing line is skipped, and a class
    * listed twice gives two instances.
    */
   private static void readServiceFile(Reader r, ClassLoader cl, List instances) throws IOException {
      BufferedReader br = new BufferedReader(r);
      String line = br.readLine();
      while (line != null) {
         try {
            int commentMark;
            if ((commentMark = line.indexOf('#')) != -1)
               line = line.substring(0, commentMark);// remove comment
            String className = line.trim();
            if (className.length() > 0) {
               Class c = cl.loadClass(className);
               instances.add(c.newInstance());
            }
         } catch (Exception e) {
            // move on
         }
         line = br.readLine();
      }
   }
}
