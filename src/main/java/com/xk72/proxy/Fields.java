/*
 * Holds an ordered set of HTTP-style header fields as two parallel lists, where the name at each
 * index pairs with the value at the same index, so every mutator changes both lists together. read
 * fills the lists from a LineReader until a blank line and folds continuation lines into the
 * previous value. write and toByteArray turn the fields back into bytes: each field is written as
 * name, colon-space, value and CRLF, and the block ends with an extra CRLF. Lookups by name ignore
 * case: getField and setField act on the first match, while getFieldValues and removeField act on
 * all matches.
 */
package com.xk72.proxy;

import com.xk72.lang.NestableRuntimeException;
import com.xk72.proxy.io.HeaderLineReader;
import com.xk72.proxy.io.LineReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Fields implements java.io.Serializable {
  private static final long serialVersionUID = 801536825957185048L;
  protected static final byte[] CRLF = "\r\n".getBytes();
  private static final byte[] COLON_SPACE = ": ".getBytes();
  /**
   * Duplicate names are allowed and order is kept, so repeated headers survive a read and write
   * round trip.
   */
  protected List fieldNames = new ArrayList();
  protected List fieldValues = new ArrayList();

  /**
   * @return true if the last header was read
   */
  public boolean read(LineReader reader) throws IOException {
    String line = reader.readLine();
    String name = null;
    Object value = null;
    while ((line != null) && (line.length() != 0)) {
      String headerLine;
      int i;
      // A line starting with a space continues the previous value and is appended with its leading
      // space intact; the value is trimmed only when stored.
      if ((headerLine = line).startsWith(" ")) {
        if (value == null) {
          throw new IOException(
              "Found header field continuation before a header field!: \""
                  + headerLine + "\"");
        }
        ((StringBuffer) value).append(headerLine);
      } else {
        // A line with no colon is joined to the current value with one space, or reported to
        // stderr and dropped if no field has started yet.
        if ((i = headerLine.indexOf(":")) == -1) {
          if (value != null) {
            ((StringBuffer) value).append(' ');
            ((StringBuffer) value).append(headerLine);
          } else {
            System.err.println("Header line broken: " + headerLine);
          }
        } else {
          // The previous field is stored only when the next name arrives, because continuation
          // lines may still extend it. Example: "A: 1", " 2", "B: 3" stores A="1 2" and then
          // B="3".
          if (name != null) {
            addField(name, value.toString().trim());
          }
          // Only the first colon splits the line, so "Host: a:80" gives the name Host and, after
          // trimming, the value "a:80".
          name = headerLine.substring(0, i).trim();
          value = new StringBuffer();
          if (i + 1 < headerLine.length())
            ((StringBuffer) value).append(headerLine.substring(i + 1));
        }
      }
      line = reader.readLine();
    }
    // The last field has no following header to trigger its storage, so it is added here, before
    // the EOF check; fields read before a missing blank line are therefore kept.
    if (name != null) {
      addField(name, ((StringBuffer) value).toString().trim());
    }
    // A null line means the stream ended before the blank line that closes the header block.
    if (line == null) {
      throw new EOFException("EOF reading HTTP headers");
    }
    return true;
  }

  public void write(OutputStream outputStream) throws IOException {
    outputStream.write(toByteArray());
  }

  public byte[] toByteArray() {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // out is statically a ByteArrayOutputStream, so this call picks the protected write overload
      // instead of recursing into write(OutputStream).
      write(out);
      return out.toByteArray();
    } catch (IOException ex) {
      throw new NestableRuntimeException("IOException during Fields.toByteArray", ex);
    }
  }

  protected void write(ByteArrayOutputStream out) throws IOException {
    int fieldsSize = fieldNames.size();
    for (int i = 0; i < fieldsSize; i++) {
      String fieldName = (String) fieldNames.get(i);
      // Guards against the two lists differing in length; a missing value still emits the name and
      // colon-space, with an empty value.
      String fieldValue = (i < fieldValues.size()) ? (String) fieldValues.get(i) : null;
      if (fieldValue == null) {
        System.err.println("FIELDNAMES vs FIELDVALUES SIZE MISMATCH");
      }
      out.write(HeaderLineReader.toBytes(fieldName));
      out.write(COLON_SPACE);
      if (fieldValue != null)
        out.write(HeaderLineReader.toBytes(fieldValue));
      out.write(CRLF);
    }
    // The empty line marks the end of the header block.
    out.write(CRLF);
  }

  /**
   * Appends the other object's pairs after the existing ones and leaves the other object's lists
   * unchanged.
   */
  public void concat(Fields fields) {
    this.fieldNames.addAll(fields.getFieldNames());
    this.fieldValues.addAll(fields.getFieldValues());
  }

  /**
   * Returns the live list, so changes made through it affect this object and must keep both lists
   * the same length.
   */
  public List getFieldNames() {
    return this.fieldNames;
  }

  public List getFieldValues() {
    return this.fieldValues;
  }

  /**
   * @return header field value
   */
  public String get(String fieldName) {
    return getField(fieldName);
  }

  /**
   * @return header field value
   */
  public String getField(String fieldName) {
    int i;
    if ((i = indexOf(fieldName)) != -1) {
      return (String) this.fieldValues.get(i);
    }
    return null;
  }

  /**
   * Linear search ignoring case; returns the first matching index, or -1.
   */
  public int indexOf(String fieldName) {
    int size = this.fieldNames.size();
    for (int i = 0; i < size; i++) {
      String name = (String) this.fieldNames.get(i);
      if (name.equalsIgnoreCase(fieldName))
        return i;
    }
    return -1;
  }

  public String getFieldName(int index) {
    return (String) this.fieldNames.get(index);
  }

  public String getFieldValue(int index) {
    return (String) this.fieldValues.get(index);
  }

  public int getFieldCount() {
    return this.fieldNames.size();
  }

  public int getIntField(String fieldName) {
    return getIntField(fieldName, -1);
  }

  public int getIntField(String fieldName, int defaultValue) {
    String str;
    // A missing field gives defaultValue, but a field that is present with no numeric prefix
    // throws NumberFormatException.
    if ((str = getField(fieldName)) != null) {
      str = str.trim();
      try {
        return Integer.parseInt(str);
      } catch (NumberFormatException e) {
        // fall back to the longest leading part that parses as a number
        int i = -1;
        // Example: "123abc" parses "1", "12" and "123", fails at "123a" and returns 123. If even
        // the first character fails, as in "abc" or "-x", the original exception is rethrown.
        int j = 1;
        while (j <= str.length()) {
          try {
            i = Integer.parseInt(str.substring(0, j));
            j++;
            continue;
          } catch (NumberFormatException e1) {
            if (j > 1)
              return i;
          }
          break;
        }
        throw e;
      }
    }
    return defaultValue;
  }

  public long getLongField(String fieldName) {
    return getLongField(fieldName, -1);
  }

  public long getLongField(String fieldName, long defaultValue) {
    String str;
    if ((str = getField(fieldName)) != null) {
      str = str.trim();
      try {
        return Long.parseLong(str);
      } catch (NumberFormatException e) {
        // fall back to the longest leading part that parses as a number
        long l = -1L;
        // Same prefix scan as getIntField but with long values, so "4096 bytes" yields 4096.
        int i = 1;
        while (i <= str.length()) {
          try {
            l = Long.parseLong(str.substring(0, i));
            i++;
            continue;
          } catch (NumberFormatException e1) {
            if (i > 1)
              return l;
          }
          break;
        }
        throw e;
      }
    }
    return defaultValue;
  }

  /**
   * Returns every value whose name matches, in header order, or null (not an empty array) when
   * none match.
   */
  public String[] getFieldValues(String fieldName) {
    int size = this.fieldNames.size();
    List values = null;
    for (int i = 0; i < size; i++) {
      String name = (String) this.fieldNames.get(i);
      if (name.equalsIgnoreCase(fieldName)) {
        if (values == null)
          values = new ArrayList();
        values.add(this.fieldValues.get(i));
      }
    }
    if (values == null)
      return null;
    String[] result = new String[values.size()];
    values.toArray(result);
    return result;
  }

  /**
   * Adds the specified field as the last header item
   */
  public void addField(String name, String value) {
    this.fieldNames.add(name);
    this.fieldValues.add(value);
  }

  /**
   * Inserts the specified field as the first header item
   */
  public void insertField(String name, String value) {
    this.fieldNames.add(0, name);
    this.fieldValues.add(0, value);
  }

  public void removeField(String fieldName) {
    int i = this.fieldNames.size();
    // After removing index j, the next element shifts into j, so j and the size both step back to
    // examine it. Example: names A, a, B with fieldName "a" removes both A and a and leaves B.
    for (int j = 0; j < i; j++) {
      String name = (String) this.fieldNames.get(j);
      if (name.equalsIgnoreCase(fieldName)) {
        this.fieldNames.remove(j);
        this.fieldValues.remove(j);
        j--;
        i--;
      }
    }
  }

  /**
   * The copy gets new lists holding the same String elements, so adding or removing fields on one
   * object does not affect the other.
   */
  public Object clone() {
    Fields fields;
    (fields = new Fields()).fieldNames = new ArrayList(this.fieldNames);
    fields.fieldValues = new ArrayList(this.fieldValues);
    return fields;
  }

  public String toString() {
    // Decodes the serialised bytes with the platform default charset.
    return new String(toByteArray());
  }

  public void removeField(int index) {
    this.fieldNames.remove(index);
    this.fieldValues.remove(index);
  }

  /**
   * Replaces only the first case-insensitive match, including the spelling of its name, and leaves
   * later duplicates untouched; appends a new field when there is no match.
   */
  public void setField(String name, String value) {
    int i = -1;
    if ((i = indexOf(name)) != -1) {
      setField(i, name, value);
    } else {
      addField(name, value);
    }
  }

  public void setField(int index, String name, String value) {
    this.fieldNames.set(index, name);
    this.fieldValues.set(index, value);
  }

  /**
   * Reads the text as one header block and keeps only the message of any IOException. A text
   * without a terminating blank line fails with the EOF message.
   */
  private static Fields parse(String text) throws Fields$ParseException {
    Fields fields = new Fields();
    HeaderLineReader reader = new HeaderLineReader(
        new ByteArrayInputStream(text.getBytes()));
    try {
      boolean done = fields.read(reader);
      while (!done) {
        done = fields.read(reader);
      }
    } catch (IOException e) {
      throw new Fields$ParseException(e.getMessage());
    }
    return fields;
  }
}
