/*
 * Swing file-chooser filter that accepts directories and files whose last extension, in lower
 * case, is in its set. Extensions are stored lower-cased as keys of a Hashtable, and the first one
 * added is remembered. The description shown in the chooser is built from the description and the
 * extension list, then cached until an extension or the description changes.
 */
package com.xk72.charles.gui.lib;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.filechooser.FileFilter;

public final class ExtensionFileFilter
      extends FileFilter
{
   /**
    * Set by the two-argument constructor even when null, otherwise by the first addExtension call.
    */
   private String firstExtension = null;
   /**
    * Only the keys matter; each value is this filter, kept so that get returns non-null for a
    * known extension.
    */
   private Hashtable extensions = null;
   private String description = null;
   /**
    * Null means getDescription must rebuild the text; addExtension, setDescription and
    * setShowExtensions reset it.
    */
   private String cachedDescription = null;
   private boolean showExtensions = true;

   public ExtensionFileFilter()
   {
      this.extensions = new Hashtable();
   }

   private ExtensionFileFilter(String extension)
   {
      this(extension, null);
   }

   public ExtensionFileFilter(String extension, String description)
   {
      this();
      this.firstExtension = extension;
      if (extension != null)
      {
         addExtension(extension);
      }
      if (description != null)
      {
         setDescription(description);
      }
   }

   private ExtensionFileFilter(String[] filters)
   {
      this(filters, null);
   }

   private ExtensionFileFilter(String[] filters, String description)
   {
      this();
      for (int i = 0; i < filters.length; i++)
      {
         addExtension(filters[i]);
      }
   }

   public boolean accept(File f)
   {
      if (f != null)
      {
         // Directories always pass, so the user can still browse into them.
         if (f.isDirectory())
         {
            return true;
         }
         String extension = getExtension(f);
         if (extension != null)
         {
            // Matching ignores case because both sides are lower-cased, for example "Report.TXT"
            // matches an added "txt".
            if (extensions.get(getExtension(f)) != null)
            {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Takes the text after the last dot, lower-cased. A leading dot (".profile"), a trailing dot
    * ("a.") or no dot gives null; "a.tar.gz" gives "gz".
    */
   private static String getExtension(File f)
   {
      if (f != null)
      {
         String filename = f.getName();
         int i = filename.lastIndexOf('.');
         if (i > 0 && i < filename.length() - 1)
         {
            return filename.substring(i + 1).toLowerCase();
         }
      }
      return null;
   }

   public void addExtension(String extension)
   {
      if (extensions == null)
      {
         extensions = new Hashtable(5);
      }
      if (firstExtension == null)
      {
         firstExtension = extension;
      }
      // A duplicate, even one that differs only in case, overwrites the same key, so the set holds
      // it once.
      extensions.put(extension.toLowerCase(), this);
      cachedDescription = null;
   }

   public void addExtensions(Collection extensions)
   {
      for (Iterator iterator = extensions.iterator(); iterator.hasNext(); )
      {
         String extension = (String) iterator.next();
         addExtension(extension);
      }
   }

   /**
    * Returns the live key set of the table, not a copy.
    */
   public Collection getExtensions()
   {
      if (extensions == null)
      {
         return Collections.EMPTY_LIST;
      }
      else
      {
         return extensions.keySet();
      }
   }

   public String getDescription()
   {
      if (cachedDescription == null)
      {
         // With description "Logs" and keys log and txt this builds "Logs (.log, .txt)"; the order
         // follows the Hashtable's key enumeration. With no description it builds "(.log, .txt)".
         if (description == null || isShowExtensions() == true)
         {
            cachedDescription = (description == null) ? "(" : description + " (";

            // build the description from the extension list
            Enumeration extensions = this.extensions.keys();
            if (extensions != null)
            {
               cachedDescription += "." + (String) extensions.nextElement();
               while (extensions.hasMoreElements())
               {
                  cachedDescription += ", " + (String) extensions.nextElement();
               }
            }
            cachedDescription += ")";
         }
         else
         {
            cachedDescription = description;
         }
      }
      return cachedDescription;
   }

   public void setDescription(String description)
   {
      this.description = description;
      cachedDescription = null;
   }

   public void setShowExtensions(boolean showExtensions)
   {
      this.showExtensions = false;
      cachedDescription = null;
   }

   private boolean isShowExtensions()
   {
      return showExtensions;
   }

   public String getFirstExtension()
   {
      return firstExtension;
   }
}
