package com.xk72.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

/**
 * Stream utilities.
 */
public final class StreamUtil {

   private static final int BUFFER_SIZE = 8192;

   /**
    * Copies bytes from the input stream to an output stream. Does not close either stream.
    *
    * @param source The input stream.
    * @param target Stream to write to.
    */
   public static void copy(InputStream source, OutputStream target) throws IOException {
      // Reads until end of stream, so this blocks on a socket that stays open.
      byte[] buffer = new byte[8192];
      int length;
      while ((length = source.read(buffer, 0, BUFFER_SIZE)) != -1) {
         target.write(buffer, 0, length);
      }
   }

   /**
    * Copies bytes from the input stream to an output stream. Does not close either stream.
    *
    * @param source The input stream.
    * @param target Stream to write to.
    */
   private static void copyChunked(InputStream source, OutputStream target, int totalLength) throws IOException {
      byte[] buffer = new byte[8192];
      int length;
      while ((length = source.read(buffer, 0, BUFFER_SIZE)) != -1) {
         target.write(buffer, 0, length);
      }
   }

   /**
    * Copy data from an input stream to an output stream.
    *
    * @param source  Stream to read from.
    * @param target  Stream to write to.
    */
   public static void copyAndClose(InputStream source, OutputStream target) throws IOException {
      // The streams are closed only after a successful copy; if copy throws, neither is closed.
      copy(source, target);
      source.close();
      target.close();
   }

   /**
    * Copies the contents of one file to another.
    *
    * @param url
    * @param target
    *
    * @throws IOException
    */
   public static void copyFile(File url, File target) throws IOException {
      // The target file is created or overwritten.
      copyAndClose(new FileInputStream(url), new FileOutputStream(target));
   }

   /**
    * reads the input stream up to the end, returning a string
    *
    * @param stream
    */
   public static String readString(InputStream stream, String charset) throws IOException {
      // A null charset falls back to the platform default. The stream is read to its end but not
      // closed.
      StringWriter writer = new StringWriter();
      InputStreamReader reader;
      if (charset != null) {
         reader = new InputStreamReader(stream, charset);
      } else {
         reader = new InputStreamReader(stream);
      }
      char[] buffer = new char[BUFFER_SIZE];
      int readSize = reader.read(buffer, 0, BUFFER_SIZE);
      while (readSize != -1) {
         writer.write(buffer, 0, readSize);
         readSize = reader.read(buffer, 0, BUFFER_SIZE);
      }
      writer.close();
      return writer.toString();
   }

   /**
    * Reads until the array is full or the stream ends.
    *
    * @param inStream
    * @param b
    *
    * @return bytes read
    */
   public static int readFully(InputStream inStream, byte[] b) throws IOException {
      // Returns less than b.length only when the stream ended first; an empty array returns 0.
      int offset = 0, readSize, remaining;
      remaining = b.length;
      while ((readSize = inStream.read(b, offset, remaining)) != -1 && remaining > 0) {
         offset += readSize;
         remaining -= readSize;
      }
      return offset;
   }

   /**
    * Unzips a stream into a target directory.
    * Creates any files and folders listed in it.
    * May throw a variety of ZipExceptions.
    *
    * @param zipStream The zip data.
    * @param target Where to extract the files.
    *
    * @throws java.io.IOException
    */
   public static void unzip(InputStream zipStream, File target) throws IOException {
      ZipInputStream zip = new ZipInputStream(zipStream);
      // Canonical paths resolve "..", symbolic links and relative parts, so an entry like "../x"
      // is caught by the check below.
      String base = target.getCanonicalPath();
      // The trailing separator stops a sibling such as "/out2" from passing as inside "/out".
      String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
      ZipEntry entry = zip.getNextEntry();
      while (entry != null) {
         File file = new File(target, entry.getName());
         String path = file.getCanonicalPath();
         if (!path.equals(base) && !path.startsWith(basePrefix)) {
            throw new ZipException("Entry is outside of the target directory: " + entry.getName());
         }
         if (entry.isDirectory()) {        // only works if parent directories were listed first
            // mkdir creates a single level only.
            file.mkdir();
         } else {
            // The parent directory must already exist, or FileOutputStream throws
            // FileNotFoundException.
            OutputStream out = new FileOutputStream(file);
            copy(zip, out);
            out.close();
         }
         entry = zip.getNextEntry();
      }
   }
}
