/*
 * Shows a table of the transactions the proxy has in progress and listens to the proxy manager
 * from construction until close. A request header, a response header or a response body chunk adds
 * the event to the model. Completion, an exception or a cancellation removes it. Each change is
 * queued to the event thread.
 */
package com.xk72.charles.gui.frames;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Lists the connections the proxy is handling now, with their download progress.
 */
public class ActiveConnectionsFrame extends ToolFrame {
   private ActiveConnectionsFrame$ActiveTableModel model = new ActiveConnectionsFrame$ActiveTableModel();
   private ProxyAdapter listener = new ProxyAdapter() {
      // addTransaction is called at three stages of one transaction, so the model may get the same
      // transaction more than once.
      public void receivedRequestHeader(ProxyEvent event) {
         update(event, true);
      }

      public void receivedResponseHeader(ProxyEvent event) {
         update(event, true);
      }

      public void receivingResponseBody(ProxyEvent event) {
         update(event, true);
      }

      public void transactionComplete(ProxyEvent event) {
         update(event, false);
      }

      public void transactionException(ProxyEvent event) {
         update(event, false);
      }

      public void cancelTransaction(ProxyEvent event) {
         update(event, false);
      }
   };

   public ActiveConnectionsFrame() {
      super("Active Connections");
      JTable table = new ActiveConnectionsFrameClosure(this, model, "ActiveConnectionsFrame.TABLE_COLUMN_STATES");
      TableLayoutUtils.styleTable(table);
      add(new JScrollPane(table), BorderLayout.CENTER);
      // Registering here and removing in close keeps the proxy manager from sending events to this
      // window after it closes.
      CharlesContext.getInstance().getProxyManager().addProxyListener(listener);
   }

   /**
    * Proxy events arrive on the proxy's threads; the table is changed on the event thread.
    */
   private void update(final ProxyEvent event, final boolean active) {
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            // active is true for the three in-progress callbacks and false for completion,
            // exception and cancellation.
            if (active) {
               model.addTransaction(event);
            } else {
               model.removeTransaction(event);
            }
         }
      });
   }

   protected boolean close() {
      // The window closes without prompting once the listener has been removed.
      CharlesContext.getInstance().getProxyManager().removeProxyListener(listener);
      return true;
   }
}
