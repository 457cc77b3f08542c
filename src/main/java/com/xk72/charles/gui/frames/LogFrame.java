/*
 * Panel showing a read-only, timestamped log in a scrolling text area. Text arrives through
 * println or, after attachToStdOutAndErr, from anything written to standard output and error,
 * which still reaches the original streams. Both paths lock the text area before they append. The
 * constructor and switchActions wire up the actions that close the panel and clear its text.
 */
package com.xk72.charles.gui.frames;

import com.xk72.charles.gui.lib.SettingsFormHost;
import com.xk72.charles.gui.lib.SavableJPanel;
import com.xk72.charles.gui.lib.TextAreaUtils;
import com.xk72.charles.lib.TeeOutputStream;

import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LogFrame extends SavableJPanel {
   /**
    * Shared with the stream writer, so lines from both paths carry the same yyyy/MM/dd HH:mm:ss
    * stamp.
    */
   SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
   JTextArea logPane = new JTextArea();

   public LogFrame(String title) {
      super(title);
      this.logPane.setEditable(false);
      TextAreaUtils.configureTextArea(this.logPane);
      this.add(new JScrollPane(this.logPane), "Center");
      this.setCloseAction(new AbstractAction(new StringBuffer().append("Close ").append(title).toString()) {
         public void actionPerformed(ActionEvent event) {
            try {
               // A veto on closing is ignored and the panel stays open.
               LogFrame.this.setClosed(true);
            } catch (PropertyVetoException ignored) {
               ;
            }

         }
      });
   }

   public void println(String message) {
      JTextArea pane = this.logPane;
      synchronized(pane) {
         // Each message becomes one line: timestamp, a tab, the text, then a newline.
         this.logPane.append(new StringBuffer().append(this.sdf.format(new Date())).append("\t").append(message).append("\n").toString());
      }

   }

   public void attachToStdOutAndErr() {
      // Each stream gets its own LogOutputStream, so stdout and stderr fill their lines in
      // separate buffers before the lines reach the log.
      System.setOut(new PrintStream(new TeeOutputStream(System.out, new LogOutputStream(this))));
      System.setErr(new PrintStream(new TeeOutputStream(System.err, new LogOutputStream(this))));
   }

   protected boolean saveToFile(File file) {
      // Writes nothing and always reports false.
      return false;
   }

   public void switchActions(SettingsFormHost actions) {
      super.switchActions(actions);
      actions.findPanel("clear").setDelegate(new AbstractAction(new StringBuffer().append("Clear ").append(this.getTitle()).toString()) {
         public void actionPerformed(ActionEvent event) {
            LogFrame.this.logPane.setText("");
         }
      });
   }
}
