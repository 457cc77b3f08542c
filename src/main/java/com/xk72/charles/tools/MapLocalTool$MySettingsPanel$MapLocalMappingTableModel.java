/*
 * Table model over copies of the configured map-local mappings, showing the source location and
 * destination path. Rows are clones, so table edits leave the configuration untouched until the
 * settings panel writes getRows back on save.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class MapLocalTool$MySettingsPanel$MapLocalMappingTableModel extends AbstractRowsTableModel {
   final MapLocalTool$MySettingsPanel settingsPanel;
   public MapLocalTool$MySettingsPanel$MapLocalMappingTableModel(MapLocalTool$MySettingsPanel settingsPanel,List mappings) {
      // The backing list is sized to the mapping count and filled below with clones, one per
      // mapping, in the same order.
      super(new ArrayList(mappings.size()));
      this.settingsPanel=settingsPanel;
      for (Object mapping : mappings) {
         MapLocalTool$MapLocalConfiguration$MapLocalMapping mapLocalMapping=(MapLocalTool$MapLocalConfiguration$MapLocalMapping)mapping;
         this.rows.add(mapLocalMapping.clone());
      }
   }
   public int getColumnCount() {
      return 2;
   }
   public Object getValueAt(int row,int column) {
      MapLocalTool$MapLocalConfiguration$MapLocalMapping mapping=(MapLocalTool$MapLocalConfiguration$MapLocalMapping)this.rows.get(row);
      switch (column) {
      case 0:
         return mapping.getSourceLocation();
      case 1:
         // The destination is wrapped as a File for display; a mapping with no destination yields
         // null rather than a File of a null path.
         return mapping.getDest()!=null?new File(mapping.getDest()):null;
      }
      return null;
   }
   public Class getColumnClass(int column) {
      switch (column) {
      case 0:
         return String.class;
      case 1:
         return File.class;
      }
      return null;
   }
   public String getColumnName(int column) {
      switch (column) {
      case 0:
         return "Location";
      case 1:
         return "Local Directory";
      }
      return null;
   }
   /**
    * Rows added from the table start with no source and no destination, enabled and
    * case-sensitive.
    */
   public MapLocalTool$MapLocalConfiguration$MapLocalMapping newRow() {
      return new MapLocalTool$MapLocalConfiguration$MapLocalMapping();
   }
}
