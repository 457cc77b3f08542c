/*
 * Lets the user save a session to a file in one of five export formats. It registers one file
 * filter per format on a save dialog, and the filter chosen picks both the default extension and
 * the exporter. When the user declines to overwrite an existing file, the dialog opens again. Any
 * export failure is shown in an error dialog, and the action then ends.
 */
package com.xk72.charles.gui.session.actions;

import com.xk72.charles.ProxyManager;
import com.xk72.charles.export.CsvExporter;
import com.xk72.charles.export.ExportFormat;
import com.xk72.charles.export.HarExporter;
import com.xk72.charles.export.TraceFileExporter;
import com.xk72.charles.export.XmlSessionExporter;
import com.xk72.charles.export.XmlSummaryExporter;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.lib.ExtensionFileFilter;
import com.xk72.charles.gui.lib.FileChooserFactory;
import com.xk72.charles.model.Session;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ExportSessionAction extends AbstractAction {
  private Session session;

  public ExportSessionAction(Session session) {
    super("Export...");
    this.session = session;
  }

  public void actionPerformed(ActionEvent actionEvent) {
    ExtensionFileFilter csv = new ExtensionFileFilter("csv", "Comma Separated File");
    ExtensionFileFilter trace = new ExtensionFileFilter("trace", "HTTP Trace File");
    ExtensionFileFilter xmlSummary = new ExtensionFileFilter("xml", "XML Summary File");
    // Both XML filters use the extension "xml", so the exporter is chosen from which filter object
    // is selected, not from the file's extension.
    ExtensionFileFilter xmlSession = new ExtensionFileFilter("xml", "XML Session File");
    ExtensionFileFilter har = new ExtensionFileFilter("har", "HTTP Archive");
    JFileChooser chooser;
    (chooser = FileChooserFactory.getFileChooser()).addChoosableFileFilter(csv);
    chooser.addChoosableFileFilter(trace);
    chooser.addChoosableFileFilter(xmlSummary);
    chooser.addChoosableFileFilter(xmlSession);
    chooser.addChoosableFileFilter(har);

    // The loop repeats only when the user refuses to replace an existing file; cancelling the
    // dialog, a null selection, success and failure all end the method.
    while (chooser.showSaveDialog(ProxyManager.getFocusedFrame()) == JFileChooser.APPROVE_OPTION) {
      File file = chooser.getSelectedFile();
      if (file != null) {
        ExtensionFileFilter filter = (ExtensionFileFilter) chooser.getFileFilter();

        // Append the filter's extension when the name has none
        if (file.getName().indexOf(46) == -1) {
          // For example, "report" saved with the CSV filter becomes "report.csv" in the same
          // folder. A name that already has any dot, such as "report.v2", is left unchanged.
          file = new File(file.getParentFile(), new StringBuffer().append(file.getName()).append(".").append(filter.getFirstExtension()).toString());
        }

        if (file.exists()) {
          int choice = ExtendedJOptionPane.showOptionDialog(ProxyManager.getFocusedFrame(), new StringBuffer().append("A file named \"").append(file.getName()).append("\" already exists.").toString(), "Replace Existing File", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[]{"Replace", "Cancel"}, "Replace");
          // Only index 0, "Replace", goes on to overwrite; "Cancel" or closing the dialog goes
          // back to the chooser.
          if (choice != 0) {
            continue;
          }
        }

        try {
          Object exporter;

          // Filters are compared by identity against the five instances created above.
          if (filter == csv) {
            exporter = new CsvExporter();
            ((ExportFormat) exporter).exportToFile(session, file);
          } else if (filter == trace) {
            exporter = new TraceFileExporter();
            ((ExportFormat) exporter).exportToFile(session, file);
          } else if (filter == xmlSummary) {
            exporter = new XmlSummaryExporter();
            ((ExportFormat) exporter).exportToFile(session, file);
          } else if (filter == xmlSession) {
            exporter = new XmlSessionExporter();
            ((ExportFormat) exporter).exportToFile(session, file);
          } else {
            // Any filter other than the five known ones becomes an IOException, which is reported
            // through the same "Export Failed" dialog.
            if (filter != har) {
              throw new IOException(new StringBuffer().append("Unknown export type: ").append(filter).toString());
            }

            exporter = new HarExporter();
            ((ExportFormat) exporter).exportToFile(session, file);
          }
        } catch (IOException e) {
          // After a failure the action ends rather than reopening the dialog.
          ExtendedJOptionPane.showMessageDialog(ProxyManager.getFocusedFrame(), e, "Export Failed", JOptionPane.ERROR_MESSAGE);
          return;
        }

        return;
      }
      return;
    }

  }
}
