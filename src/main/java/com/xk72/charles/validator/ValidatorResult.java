/*
 * Parses a validator's XML reply into lists of error and warning messages. The constructor decodes
 * the response bytes to text with ContentTypes according to the response header. It then feeds
 * that text to a namespace-aware ElementParser, whose ValidatorXmlHandler appends a
 * ValidatorMessage to these lists for each error or warning element. Static helpers open a file or
 * a URL in the desktop's default application. They try java.awt.Desktop first and fall back to
 * JDIC when that class is absent or the desktop is unsupported, reporting failures in dialogs.
 */
package com.xk72.charles.validator;

import com.xk72.charles.ProxyManager;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.lib.ElementParser;
import com.xk72.proxy.ProxyEvent;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ValidatorResult
{
   /**
    * Package-private so ValidatorXmlHandler can append to them directly; the raw lists hold
    * ValidatorMessage objects.
    */
   List errors;
   List warnings;

   public ValidatorResult(ProxyEvent event, byte[] response) throws ValidatorException, IOException
   {
      this.errors = new ArrayList();
      this.warnings = new ArrayList();
      // The handler receives this instance, so the lists must be assigned before parsing; the
      // parse fills them in place.
      ElementParser parser = new ElementParser(new ValidatorXmlHandler(this));
      parser.setNamespaceAware(true);
      String value = ContentTypes.decodeText(event.getResponseHeader(), response);
      InputSource inputSource = new InputSource(new StringReader(value));
      // Using the event's URL as the system id lets the SAX parser resolve relative references and
      // report locations against that address.
      inputSource.setSystemId(event.toURL().toString());

      try
      {
         parser.parse(inputSource);
      }
      catch (SAXException e)
      {
         // SAX errors are wrapped in ValidatorException, while I/O errors from decoding or parsing
         // propagate as IOException.
         throw new ValidatorException(e);
      }
   }

   public final List getErrors()
   {
      return this.errors;
   }

   private void setErrors(List errors)
   {
      this.errors = errors;
   }

   public final List getWarnings()
   {
      return this.warnings;
   }

   private void setWarnings(List warnings)
   {
      this.warnings = warnings;
   }

   /**
    * Leaves both lists null, so getErrors and getWarnings return null on an instance built this
    * way.
    */
   public ValidatorResult()
   {
   }

   public static void openFile(final File file)
   {
      try
      {
         // Probes for java.awt.Desktop at run time; on a runtime without it, the
         // ClassNotFoundException routes the call to the JDIC fallback.
         Class.forName("java.awt.Desktop");
         if (Desktop.isDesktopSupported())
         {
            try
            {
               Desktop.getDesktop().open(file);
            }
            catch (IOException e)
            {
               // A failure from the default application is reported only in a dialog; it is
               // neither rethrown nor logged.
               ExtendedJOptionPane.showMessageDialog(ProxyManager.getFocusedFrame(), "Failed to launch external application", "Launch Application", 0);
            }
         }
         else
         {
            openFileFallback(file);
         }
      }
      catch (ClassNotFoundException e)
      {
         openFileFallback(file);
      }

   }

   /**
    * Catches UnsatisfiedLinkError separately because it is an Error, not an Exception; it is
    * raised when native code can't be loaded and gets its own "not supported on this platform"
    * message.
    */
   private static void openFileFallback(File file)
   {
      try
      {
         org.jdesktop.jdic.desktop.Desktop.open(file);
      }
      catch (Exception e)
      {
         ExtendedJOptionPane.showMessageDialog(ProxyManager.getFocusedFrame(), "Failed to launch external application", "Launch Application", 0);
         e.printStackTrace();
      }
      catch (UnsatisfiedLinkError e)
      {
         ExtendedJOptionPane.showMessageDialog(ProxyManager.getFocusedFrame(), "Launching an external application is not currently supported on this platform", "Launch Application", 0);
      }

   }

   /**
    * Uses the same two-step strategy as openFile, except the string must first parse as a URI. A
    * string that fails to parse produces an "Invalid URL" dialog instead of an exception.
    */
   public static void openBrowser(String url)
   {
      try
      {
         Class.forName("java.awt.Desktop");
         if (Desktop.isDesktopSupported())
         {
            try
            {
               Desktop.getDesktop().browse(new URI(url));
            }
            catch (IOException e)
            {
               ExtendedJOptionPane.showMessageDialog(ProxyManager.getFocusedFrame(), "Failed to launch external browser", "Launch Browser", 0);
            }
            catch (URISyntaxException e)
            {
               ExtendedJOptionPane.showMessageDialog(ProxyManager.getFocusedFrame(), "Invalid URL for external browser: " + url, "Launch Browser", 0);
            }
         }
         else
         {
            openUrlFallback(url);
         }
      }
      catch (ClassNotFoundException e)
      {
         openUrlFallback(url);
      }

   }

   /**
    * Here the string is parsed as java.net.URL. The MalformedURLException handler comes before the
    * general Exception handler so a bad URL gets its own message.
    */
   private static void openUrlFallback(String url)
   {
      try
      {
         org.jdesktop.jdic.desktop.Desktop.browse(new URL(url));
      }
      catch (MalformedURLException e)
      {
         ExtendedJOptionPane.showMessageDialog(ProxyManager.getFocusedFrame(), "Invalid URL for external browser: " + url, "Launch Browser", 0);
      }
      catch (Exception e)
      {
         ExtendedJOptionPane.showMessageDialog(ProxyManager.getFocusedFrame(), "Failed to launch external browser", "Launch Browser", 0);
         e.printStackTrace();
      }
      catch (UnsupportedClassVersionError e)
      {
         // UnsupportedClassVersionError is thrown when loaded classes were compiled for a newer
         // Java than the one running.
         ExtendedJOptionPane.showMessageDialog(ProxyManager.getFocusedFrame(), "Launching an external browser is not supported on this version of Java", "Launch Browser", 0);
      }
      catch (UnsatisfiedLinkError e)
      {
         ExtendedJOptionPane.showMessageDialog(ProxyManager.getFocusedFrame(), "Launching an external browser is not currently supported on this platform", "Launch Browser", 0);
      }

   }
}
