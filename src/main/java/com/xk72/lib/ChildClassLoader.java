package com.xk72.lib;

import java.net.URLClassLoader;

/**
 * Loads classes from its own URLs before asking the parent, the reverse of the usual parent-first
 * order.
 */
public final class ChildClassLoader extends URLClassLoader {
   public ChildClassLoader(URLClassLoader parent) {
      // The copied loader is skipped as parent, so its classes are not shared; the class path is
      // reread from the same URLs.
      super(parent.getURLs(), parent.getParent());
   }

   protected final synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
      if (super.findLoadedClass(name) == null) {
         // first look to see if it's a supplied class
         try {
            // Defines the class in this loader if our URLs have it, so the following
            // super.loadClass finds it already loaded.
            findClass(name);
         } catch (ClassNotFoundException e) {
            // not found in our own URLs; fall back to the normal lookup below
         }
      }
      return super.loadClass(name, resolve);
   }
}
