/*
 * Swing table model with one row per in-flight ProxyEvent, showing the event's text, its status
 * name and download progress. Events come and go only through the two synchronized methods, and
 * each of them fires a full data-changed notification so the table redraws every row.
 */
package com.xk72.charles.gui.frames;

import com.xk72.charles.gui.lib.PercentFormatter;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyEvent;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

class ActiveConnectionsFrame$ActiveTableModel extends AbstractTableModel {
   private final PercentFormatter formatter = new PercentFormatter();
   /**
    * Kept in insertion order; addTransaction uses equals to keep duplicates out.
    */
   private ArrayList transactions = new ArrayList();

   public int getRowCount() {
      return this.transactions.size();
   }

   public String getColumnName(int column) {
      switch(column) {
      case 0:
         return "URL";
      case 1:
         return "Status";
      case 2:
         return "Download";
      default:
         return null;
      }
   }

   public int getColumnCount() {
      return 3;
   }

   public Object getValueAt(int row, int column) {
      // A row index at or past the end of the list gives null rather than an exception.
      if(row < this.transactions.size()) {
         ProxyEvent event = (ProxyEvent)this.transactions.get(row);
         switch(column) {
         case 0:
            return event.toString();
         case 1:
            return Transaction.statusName(event.getStatus());
         case 2:
            // With no response header the length is -1, so only a positive Content-Length gives a
            // progress percentage.
            long contentLength = event.getResponseHeader() != null?event.getResponseHeader().getLongField("Content-Length"):-1L;
            if(contentLength > 0L) {
               // Example: 512000 bytes received of a 1024000-byte Content-Length shows both
               // formatted sizes and (50%), since 100 * 512000 / 1024000 rounds to 50.
               return "" + this.formatter.formatBytes(event.getResponseSize()) + " / " + this.formatter.formatBytes(contentLength) + " (" + Math.round(100.0D * event.getResponseSize() / contentLength) + "%)";
            }

            // Without a usable length, only the bytes received so far are shown.
            return "" + this.formatter.formatBytes(event.getResponseSize());
         }
      }

      return null;
   }

   public synchronized void addTransaction(ProxyEvent event) {
      // An event already in the list is not added again, but listeners are still notified.
      if(!this.transactions.contains(event)) {
         this.transactions.add(event);
      }

      this.fireTableDataChanged();
   }

   public synchronized void removeTransaction(ProxyEvent event) {
      this.transactions.remove(event);
      this.fireTableDataChanged();
   }
}
