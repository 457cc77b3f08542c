package com.xk72.charles.gui.frames;

import java.io.OutputStream;
import java.util.Date;

import javax.swing.JTextArea;

/**
 * Output stream that collects characters into lines and appends each completed line, timestamped,
 * to the log pane.
 */
final class LogOutputStream extends OutputStream {
   private StringBuffer buffer;
   private LogFrame logFrame;

   LogOutputStream(LogFrame logFrame) {
      this.buffer = new StringBuffer();
      this.logFrame = logFrame;
   }

   public final void write(int value) {
      // Each byte is taken as one character, so multibyte encodings do not come out as the
      // original text.
      this.buffer.append((char)value);
      // on each newline, prefix the collected line with a timestamp and append it to the log
      if(value == 10) {
         this.buffer.insert(0, "\t");
         this.buffer.insert(0, this.logFrame.sdf.format(new Date()));
         JTextArea pane = this.logFrame.logPane;
         synchronized(pane) {
            this.logFrame.logPane.append(this.buffer.toString());
         }

         // Clearing after the append starts the next line empty; text without a final newline
         // stays buffered.
         this.buffer.setLength(0);
      }

   }
}
