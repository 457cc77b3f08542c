/*
 * Holds one element's saved text buffer and its pending-space flag.
 */
package com.xk72.lib;

final class TextState {
   public StringBuffer text;

   public boolean pendingSpace;

   public TextState(StringBuffer text, boolean pendingSpace) {
      this.text = text;
      this.pendingSpace = pendingSpace;
   }
}
