/*
 * Dialog form for editing one mapping. Two location panels, one for the source and one for the
 * destination, are filled from the mapping in setValue and written back to it in save, so setValue
 * must be called before save. An optional blurb from the resource bundle is shown below them.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.LocationPanel;
import com.xk72.charles.gui.settings.SettingsException;

import java.awt.Component;

@SuppressWarnings("serial")
class MapTool$MapFormPanel extends AbstractSettingsFormPanel {

		private LocationPanel source;
		private LocationPanel dest;
		private MapTool$MapConfiguration$MapMapping value;

        public MapTool$MapFormPanel(Component parent) {
			super("Edit Mapping", parent);

			setHelp(ctx.getBundle().getString("tools.Map.editor.help"));
			setLayout(FormUtils.createMigLayout(null, false, false));

			source = new LocationPanel("Map From");
			add(source.getPanel());
			dest = new LocationPanel("Map To");
			add(dest.getPanel());

			String blurb;
			// The blurb row is added only when the bundle string is non-null and non-empty.
			if ((blurb = ctx.getBundle().getString("tools.Map.editor.blurb")) != null && blurb.length() > 0) {
            	add(FormUtils.createBoldTextArea(blurb), "span,left,growx");
        	}

        }

		public void setValue(MapTool$MapConfiguration$MapMapping value) {
			this.value = value;

			source.setLocation(value.getSourceLocation());
			dest.setLocation(value.getDestLocation());
		}

		public MapTool$MapConfiguration$MapMapping getValue() {
			return value;
		}

        @Override
        public boolean preSave() throws SettingsException {
            return super.preSave();
        }

        /**
         * Writes straight into the mapping object passed to setValue, not into a copy, and always
         * reports success.
         */
        @Override
		public boolean save() {
			value.setSourceLocation(source.getLocation());
			value.setDestLocation(dest.getLocation());
			return true;
		}

		/**
		 * Untyped entry point that forwards to the typed setter. A value that is not a mapping
		 * fails with ClassCastException.
		 */
		public void setValue(Object value) {
			setValue((MapTool$MapConfiguration$MapMapping) value);
		}

	}
