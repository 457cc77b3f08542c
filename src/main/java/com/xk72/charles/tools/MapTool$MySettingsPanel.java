/*
 * Settings page for the map tool. afterModePanel builds an add/remove table over cloned mappings,
 * wrapped with an enabled column and edited through the mapping form. save copies the table rows
 * back into the configuration and then refreshes the tool.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.EnabledColumnTableModel;
import com.xk72.charles.tools.gui.EnabledToolSettingsPanel;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;

@SuppressWarnings("serial")
class MapTool$MySettingsPanel extends EnabledToolSettingsPanel {

		private MapTool$MySettingsPanel$MapMappingTableModel tableModel;
		private MapTool tool;

		public MapTool$MySettingsPanel(MapTool tool, String name) {
			super(name, CharlesContext.getInstance().getBundle().getString("tools.Map.blurb"));
			this.tool = tool;
			setHelp(ctx.getBundle().getString("tools.Map.help"));
			init();
		}

		@Override
		protected EnabledToolConfiguration getConfiguration() {
			return (MapTool$MapConfiguration) tool.getConfiguration();
		}

		@Override
		protected void afterModePanel() {
			MapTool$MapConfiguration configuration = (MapTool$MapConfiguration) getConfiguration();
			// The table model clones the configured mappings, so cancelling the page leaves the
			// configuration untouched.
			tableModel = new MapTool$MySettingsPanel$MapMappingTableModel(this, configuration.getMappings());
			AddRemoveTableHelper helper = new AddRemoveTableHelper(new EnabledColumnTableModel(tableModel));
			helper.setEditor(new MapTool$MapFormPanel(this));

			add(helper.getPanel());
			// Tethers the table helper to the mode control pMode.
			pMode.tether(helper);
		}

		@Override
		public boolean save() {
			MapTool$MapConfiguration configuration = (MapTool$MapConfiguration) getConfiguration();
			// The rows replace the stored mapping list first, then super.save runs, and
			// tool.update is called last, after both have been stored.
			configuration.setMappings(tableModel.getRows());
			super.save();
			tool.update();
			return true;
		}

	}
