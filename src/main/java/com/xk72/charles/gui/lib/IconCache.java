/*
 * Loads icons from classpath resources under /icons/<group>/<name>, trying a .png before a .gif.
 * Each icon found is kept in a static map keyed by the name followed by the group. The public
 * lookup is synchronized on the class, so all callers share one map.
 */
package com.xk72.charles.gui.lib;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

public final class IconCache {
   private static Map cache = new HashMap();
   private static Class iconClass;

   private static synchronized ImageIcon loadNumberedIcon(String name, int size) {
      // The size becomes the group name; for example, size 16 looks under /icons/16/.
      return loadIcon(name, "" + size);
   }

   public static synchronized ImageIcon loadIcon(String name, String group) {
      ImageIcon icon;
      if((icon = (ImageIcon)cache.get(new StringBuffer().append(name).append(group).toString())) != null) {
         return icon;
      } else {
         if((icon = loadIconFile(name, group, "png")) == null) {
            icon = loadIconFile(name, group, "gif");
         }

         // Icons that are not found are not cached, so every later request for them repeats the
         // resource lookup and again returns null.
         if(icon != null) {
            cache.put(new StringBuffer().append(name).append(group).toString(), icon);
         }

         return icon;
      }
   }

   private static ImageIcon loadIconFile(String name, String group, String extension) {
      String path = new StringBuffer().append("/icons/").append(group).append("/").append(name).append(".").append(extension).toString();
      Class loaderClass = iconClass;
      if(loaderClass == null) {
         // Gets the Class for IconCache through an array's component type and stores it for later
         // calls; a path starting with / resolves from the classpath root.
         loaderClass = (new IconCache[0]).getClass().getComponentType();
         iconClass = loaderClass;
      }

      URL resource;
      if((resource = loaderClass.getResource(path)) != null) {
         return new ImageIcon(resource);
      } else {
         return null;
      }
   }
}
