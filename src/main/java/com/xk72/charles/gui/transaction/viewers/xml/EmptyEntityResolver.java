/*
 * Supplies an entity resolver that hands the parser empty input for every external entity, such as
 * a DTD, instead of a fetched one.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public final class EmptyEntityResolver implements EntityResolver {
  // Every external entity resolves to empty content.
  public final InputSource resolveEntity(String paramString1, String paramString2) {
    return new InputSource(new StringReader(""));
  }
}
