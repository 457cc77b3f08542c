/*
 * Checks the settings tables that carry an enabled column, built over rows placed directly in a
 * fresh test configuration. One row is added to each of three configuration lists. The panels that
 * show those lists are built on the event thread, and their tables are found by walking the
 * component tree. Each row must start enabled, and unticking it through the table model must reach
 * the row object. A second test checks how a settings panel parses empty text for fields that may
 * or may not be empty.
 */
package com.xk72.charles.gui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.ClientSSLCertificatesConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration$ThrottleHost;
import com.xk72.charles.gui.lib.EnabledColumnTableModel;
import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.charles.lib.Enableable;
import com.xk72.net.Location;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The settings tables with an enabled column, over rows held in the configuration.
 */
public class SettingsTablesTest {
  /**
   * Collects only JTables whose model is an EnabledColumnTableModel, searching nested containers
   * depth first.
   */
  private static void collectTables(Component c, List found) {
    if (c instanceof JTable && ((JTable) c).getModel() instanceof EnabledColumnTableModel) {
      found.add(c);
    }
    if (c instanceof Container) {
      Component[] children = ((Container) c).getComponents();
      for (int i = 0; i < children.length; i++) {
        collectTables(children[i], found);
      }
    }
  }

  @Test
  public void locationCertificateAndThrottleRowsShowAndKeepTheirCheckbox() throws Exception {
    // The config path must name a file that does not exist, and it must be set before
    // testInstance, so the context starts from a fresh configuration.
    File config = File.createTempFile("config", ".xml");
    config.delete();
    config.deleteOnExit();
    System.setProperty("charles.config", config.getPath());
    CharlesConfiguration configuration = CharlesContext.testInstance().getConfiguration();
    // Exactly one row goes into each list: an ignored location, a client certificate and a
    // throttled host. The later count of 3 depends on these being the only rows.
    configuration.getRecordingConfiguration().getIgnoreHosts().getLocationPatterns().add(new DefaultLocationMatch("127.0.0.1:8080/skip"));
    ClientSSLCertificatesConfiguration.ClientSSLCertificate certificate = new ClientSSLCertificatesConfiguration.ClientSSLCertificate();
    certificate.setLocation(new Location("127.0.0.1:8443"));
    configuration.getClientSSLCertificatesConfiguration().getCertificates().add(certificate);
    ThrottlingConfiguration$ThrottleHost host = new ThrottlingConfiguration$ThrottleHost();
    host.setLocation(new Location("127.0.0.1:8081"));
    configuration.getThrottlingConfiguration().getHosts().getList().add(host);

    final List tables = new ArrayList();
    // The panels and their tables are built and laid out on the event thread; sizing each table
    // and laying it out makes its columns, including the checkbox column, get real widths.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        SettingsPanel[] panels = new RecordingSettingsPanel().getPanels();
        for (int i = 0; i < panels.length; i++) {
          collectTables(panels[i], tables);
        }
        collectTables(new ClientSSLCertificatesSettingsPanel(), tables);
        collectTables(new ThrottleSettingsPanel(), tables);
        for (int i = 0; i < tables.size(); i++) {
          JTable table = (JTable) tables.get(i);
          table.setSize(600, 300);
          table.doLayout();
        }
      }
    });
    int rows = 0;
    for (int i = 0; i < tables.size(); i++) {
      EnabledColumnTableModel model = (EnabledColumnTableModel) ((JTable) tables.get(i)).getModel();
      for (int row = 0; row < model.getRowCount(); row++) {
        // Column 0 is the enabled checkbox; every new row must start as TRUE.
        assertEquals(Boolean.TRUE, model.getValueAt(row, 0));
        model.setValueAt(Boolean.FALSE, row, 0);
        // Setting FALSE through the model must reach the underlying Enableable row, not only the
        // table's display.
        assertFalse(((Enableable) model.getRowAt(row)).isEnabled());
        rows++;
      }
    }
    // Three rows across all tables means each configured row showed up in one table.
    assertEquals(3, rows);
  }

  /**
   * The throttle fields may be left empty; a port may not.
   */
  @Test
  public void emptyFieldsPassOnlyWhereTheyMayBeEmpty() throws Exception {
    // An anonymous subclass that only overrides save, so the inherited parsing helpers can be
    // called directly.
    SettingsPanel panel = new SettingsPanel("Throttle Settings") {
      public boolean save() {
        return true;
      }
    };
    // With empty allowed, empty text parses to -1 for both the int and the double helpers.
    assertEquals(-1, panel.prefToInt("MTU", "", true));
    assertEquals(-1d, panel.prefToDouble("Download Bandwidth", "", true), 0d);
    // With empty not allowed, the same empty text must throw SettingsException.
    try {
      panel.prefToInt("Port", "", false);
      fail("an empty port was accepted");
    } catch (SettingsException expected) {
    }
  }
}
