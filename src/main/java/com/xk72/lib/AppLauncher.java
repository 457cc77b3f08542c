package com.xk72.lib;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLClassLoader;

/**
* Launches or calls an application's main() method in a child classloader.
*/
public class AppLauncher {
   /**
    * Cached for the life of the JVM; set only by getLoader() and never cleared, so later
    * context-loader changes are not seen.
    */
   private static ClassLoader contextLoader;

   /**
    * Finds or creates a classloader suitable for loading classes to be run in
    * AppLauncher. If the current thread's context classloader is a
    * URLClassLoader, a new ChildClassLoader over the same URLs is created and
    * set as the context classloader. The result is cached for later calls.
    */
   public static ClassLoader getLoader() {
      // Not synchronized, so two threads calling this at once may each build a ChildClassLoader,
      // and the one cached last wins.
      if (contextLoader == null) {
         ClassLoader cl = Thread.currentThread().getContextClassLoader();
         if (cl instanceof URLClassLoader) {
            // Only a URLClassLoader exposes its URLs, so any other context loader is used as it
            // is, without a child wrapper.
            cl = new ChildClassLoader((URLClassLoader) cl);
            Thread.currentThread().setContextClassLoader(cl);
         }
         contextLoader = cl;
      }
      return contextLoader;
   }

   /**
    * Loads and calls a class' static main method using a specific classloader.
    * 
    * @param className name of the class to run
    * @param args arguments to pass to main()
    * @param loader a ClassLoader from which the class should be loaded
    */
   public static void runMain(String className, String[] args, ClassLoader loader) {
      try {
         Class c = loader.loadClass(className);
         // Only a public static main(String[]) is found, because getMethod returns public methods
         // only.
         Method method = c.getMethod("main", new Class[] { String[].class });
         try {
            method.invoke(null, new Object[] { args });
         } catch (InvocationTargetException e) {
            // The exception thrown by main itself is passed on, not the reflection wrapper, so
            // callers see the real cause.
            throw e.getTargetException();
         }
      } catch (Throwable t) {
         // Checked exceptions escape without being declared or wrapped, e.g. a
         // ClassNotFoundException reaches the caller unchanged.
         throw rethrow(t);
      }
   }

   /**
    * Loads a class from a ClassLoader, instantiates it, and calls its run
    * method.
    * 
    * @param className a Runnable class
    * @param loader a ClassLoader from which the class should be loaded
    */
   private static void runRunnable(String className, ClassLoader loader) {
      try {
         Class c = loader.loadClass(className);
         // Needs an accessible no-argument constructor; otherwise the failure is rethrown through
         // rethrow().
         Object instance = c.newInstance();
         Method method = c.getMethod("run", (Class[]) null);
         try {
            method.invoke(instance, (Object[]) null);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   /**
    * Rethrows any throwable unchanged without declaring it.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast is unchecked and erased at run time, so any Throwable escapes here; the return
      // type only lets callers write "throw rethrow(t)".
      throw (T) thrown;
   }
}
