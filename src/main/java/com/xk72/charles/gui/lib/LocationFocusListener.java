/*
 * Focus listener on a LocationPanel's host field. When focus leaves the field, text that parses as
 * a URL is split across the protocol, host, port, path and query fields.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.net.MalformedURLException;
import java.net.URL;

final class LocationFocusListener implements FocusListener {
   private LocationPanel owner;

   LocationFocusListener(LocationPanel owner) {
      this.owner = owner;
   }

   // when a full URL is typed into the host field, split it into the separate fields
   public final void focusLost(FocusEvent event) {
      String text = this.owner.hostField.getText();

      try {
         // A bare host name has no protocol, so parsing throws and the fields are left unchanged.
         URL url = new URL(text);
         // Protocol, path and query fields are optional on the panel and are filled only when
         // present.
         if(this.owner.protocolBox != null) {
            this.owner.protocolBox.setSelectedItem(url.getProtocol());
         }
         this.owner.hostField.setText(url.getHost());
         // Port -1 means the URL named no port, so the field is cleared rather than given the
         // scheme's default.
         this.owner.portField.setText(url.getPort() != -1?"" + url.getPort():null);
         if(this.owner.pathField != null) {
            this.owner.pathField.setText(url.getPath());
         }
         if(this.owner.queryField != null) {
            // getQuery is null when the URL has no query, which empties the field.
            this.owner.queryField.setText(url.getQuery());
         }
      } catch (MalformedURLException ignored) {
         ;
      }
   }

   public final void focusGained(FocusEvent event) {
   }
}
