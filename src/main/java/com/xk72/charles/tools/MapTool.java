/*
 * Tool built on a list of mappings from a source location to a destination location, kept in a
 * MapConfiguration and applied through a MapFilter. It also accepts a location from elsewhere:
 * useLocation opens the mapping editor on the mapping that matches it, or on a new mapping whose
 * source is that location. isUsingLocation reports whether any mapping matches a location.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.net.CertificateMatcher;
import com.xk72.net.Location;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class MapTool extends AbstractFilterTool implements LocationUsingTool {

	private static int defaultOrder = 10;

    public MapTool() {
        super(CharlesContext.getInstance().getBundle().getString("tools.Map.name"));
    }

	@Override
	public KeyStroke getAccelerator() {
		// The shortcut is Shift plus the platform's menu key plus M.
		return KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_MASK);
	}

	@Override
	public SettingsPanel getSettingsPanel() {
		return new MapTool$MySettingsPanel(this, getName());
	}

	@Override
	public boolean hasSettingsPanel() {
		return true;
	}

	@Override
    protected Configuration newConfiguration() {
		return new MapTool$MapConfiguration();
	}

	@Override
    protected CharlesToolFilter newFilter() {
		return new MapFilter();
	}

    public void useLocation(Location location) {
        MapTool$MapConfiguration configuration = (MapTool$MapConfiguration) getConfiguration();
        // When a mapping is found, it is passed to editDirect itself, not a copy, together with
        // the full mapping list and this tool.
        MapTool$MapConfiguration$MapMapping foundMapping = (MapTool$MapConfiguration$MapMapping) CertificateMatcher.findMatch(location, configuration.getMappings(), false);
        MapTool$MapFormPanel formPanel = new MapTool$MapFormPanel(null);
        if (foundMapping != null) {
            formPanel.editDirect(foundMapping, configuration.getMappings(), this);
        } else {
            // With no match, a new mapping is created with the given location as its source and no
            // destination.
            MapTool$MapConfiguration$MapMapping mapping = new MapTool$MapConfiguration$MapMapping();
            mapping.setSourceLocation(location);
            formPanel.editDirect(mapping, configuration.getMappings(), this);
        }
    }

    public boolean isUsingLocation(Location location) {
        return CertificateMatcher.matches(location, ((MapTool$MapConfiguration) getConfiguration()).getMappings());
    }

}
