/*
 * Settings panel for the map-local tool. afterModePanel builds a table of the configured mappings
 * with add and remove support and the mapping form as row editor; save copies the table rows back
 * into the configuration, runs the base save, and then calls tool.update so the tool reflects the
 * new mappings.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.EnabledColumnTableModel;
import com.xk72.charles.tools.gui.EnabledToolSettingsPanel;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;

class MapLocalTool$MySettingsPanel extends EnabledToolSettingsPanel {
   final MapLocalTool tool;
   private MapLocalTool$MySettingsPanel$MapLocalMappingTableModel tableModel;
   public MapLocalTool$MySettingsPanel(MapLocalTool tool,String name) {
      super(name,CharlesContext.getInstance().getBundle().getString("tools.MapLocal.blurb"));

      // The tool is assigned before init(), so any configuration lookup during initialisation
      // through getConfiguration finds it.
      this.tool=tool;
      setHelp(ctx.getBundle().getString("tools.MapLocal.help"));
      init();
   }
   protected EnabledToolConfiguration getConfiguration() {
      return (MapLocalTool$MapLocalConfiguration)this.tool.getConfiguration();
   }
   protected void afterModePanel() {
      MapLocalTool$MapLocalConfiguration config=(MapLocalTool$MapLocalConfiguration)getConfiguration();
      this.tableModel=new MapLocalTool$MySettingsPanel$MapLocalMappingTableModel(this,config.getMappings());
      // The enabled-column wrapper adds a column for each row's enabled flag on top of the two
      // mapping columns.
      AddRemoveTableHelper helper=new AddRemoveTableHelper(new EnabledColumnTableModel(this.tableModel),new MapLocalRowListener(this));
      helper.setEditor(new MapLocalTool$MapLocalFormPanel(this));
      add(helper.getPanel());
      this.pMode.tether(helper);
   }
   public boolean save() {
      MapLocalTool$MapLocalConfiguration config=(MapLocalTool$MapLocalConfiguration)getConfiguration();
      // Replaces the configured mappings with the table's rows, which are the edited clones.
      config.setMappings(this.tableModel.getRows());
      super.save();
      this.tool.update();
      return true;
   }
}
