/*
 * Form for editing a Location, laid out in two columns with MigLayout: an optional editable
 * protocol box, host and port fields, and optional path and query fields. setLocation copies a
 * Location into the fields, and getLocation builds a new one in which empty fields become nulls. A
 * focus listener on the host field splits a typed URL across the fields. Subclasses can add
 * components through onPanelCreated, which runs before any field is added.
 */
package com.xk72.charles.gui.lib;

import com.xk72.net.Location;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class LocationPanel {
   private JPanel panel;
   /**
    * Null when the panel is built without a protocol; pathField and queryField are likewise null
    * without path and query.
    */
   JComboBox protocolBox;
   JTextField hostField;
   JTextField portField;
   JTextField pathField;
   JTextField queryField;

   public LocationPanel() {
      // Untitled, with protocol, path and query.
      this((String)null);
   }

   public LocationPanel(String title) {
      this(title, true);
   }

   public LocationPanel(String title, boolean withPathAndQuery) {
      this(title, withPathAndQuery, true);
   }

   public LocationPanel(String title, boolean withPathAndQuery, boolean withProtocol) {
      // Without a title the layout gets ins 0, so the panel has no inner margin; with a title it
      // gets a titled border instead.
      this.panel = new JPanel(new MigLayout("wrap,fill" + (title == null?",ins 0":""), "[label][fill,grow]"));
      // Runs inside this constructor, before a subclass's own field initialisers, and anything it
      // adds comes before the fields.
      this.onPanelCreated(this.panel);
      if(withProtocol) {
         this.protocolBox = new JComboBox();
      }

      this.hostField = new JTextField(20);
      this.portField = new JTextField(6);
      if(withPathAndQuery) {
         this.pathField = new JTextField(20);
         this.queryField = new JTextField(20);
      }

      if(withProtocol) {
         this.protocolBox.setEditable(true);
         // A null first entry lets the protocol stay unset; the box is editable, so other schemes
         // can be typed in.
         this.protocolBox.addItem((Object)null);
         this.protocolBox.addItem("http");
         this.protocolBox.addItem("https");
         this.panel.add(new JLabel("Protocol:"), "label");
         this.panel.add(this.protocolBox, "grow 0");
      }

      this.panel.add(new JLabel("Host:"), "label");
      this.panel.add(this.hostField);
      this.panel.add(new JLabel("Port:"), "label");
      // grow 0 keeps the port field at its six-column width instead of filling the row.
      this.panel.add(this.portField, "grow 0");
      if(withPathAndQuery) {
         this.panel.add(new JLabel("Path:"), "label");
         this.panel.add(this.pathField);
         this.panel.add(new JLabel("Query:"), "label");
         this.panel.add(this.queryField);
      }

      JPanel panelRef = this.panel;
      if(title != null) {
         this.panel.setBorder(FormUtils.createTitledBorder(title));
      }

      // Added last, once every field the listener writes to exists.
      this.hostField.addFocusListener(new LocationFocusListener(this));
   }

   protected void onPanelCreated(JPanel panel) {
   }

   private static void noOp() {
   }

   public final JPanel getPanel() {
      return this.panel;
   }

   public final void setLocation(Location location) {
      if(location == null) {
         // A null location is replaced by a new Location() before the fields are filled.
         location = new Location();
      }

      if(this.protocolBox != null) {
         this.protocolBox.setSelectedItem(location.getProtocol());
      }

      this.hostField.setText(location.getHost());
      this.portField.setText(location.getPort());
      if(this.pathField != null) {
         this.pathField.setText(location.getPath());
      }

      if(this.queryField != null) {
         this.queryField.setText(location.getQuery());
      }

   }

   public final Location getLocation() {
      // Fields that are empty or absent become null; the protocol comes from the box as a String,
      // which is null when the empty first entry is selected.
      return new Location(this.protocolBox != null?(String)this.protocolBox.getSelectedItem():null, this.hostField.getText().length() > 0?this.hostField.getText():null, this.portField.getText().length() > 0?this.portField.getText():null, this.pathField != null && this.pathField.getText().length() > 0?this.pathField.getText():null, this.queryField != null && this.queryField.getText().length() > 0?this.queryField.getText():null);
   }
}
