/*
 * Filter tool that serves local files in place of remote responses matched by location. Its
 * configuration holds the list of mappings, edited through MySettingsPanel; newFilter supplies the
 * MapLocalFilter. useLocation and isUsingLocation let other parts of the program open or test a
 * mapping for a given location. mimeTypes is loaded once from a classpath resource when the class
 * is loaded.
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

import javax.activation.MimetypesFileTypeMap;
import javax.swing.KeyStroke;

public class MapLocalTool extends AbstractFilterTool implements LocationUsingTool {
	private static int defaultKeyCode = KeyEvent.VK_H;

	static MimetypesFileTypeMap mimeTypes = new MimetypesFileTypeMap(MapLocalTool.class.getResourceAsStream("/META-INF/charles.maplocal.mime.types"));

	public MapLocalTool() {
		super(CharlesContext.getInstance().getBundle().getString("tools.MapLocal.name"));
	}

	public KeyStroke getAccelerator() {
		// Menu shortcut key plus Shift plus L: Command-Shift-L on macOS, Control-Shift-L on most
		// other systems.
		return KeyStroke.getKeyStroke(KeyEvent.VK_L, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_MASK);
	}

	public SettingsPanel getSettingsPanel() {
		return new MapLocalTool$MySettingsPanel(this, getName());
	}

	public boolean hasSettingsPanel() {
		return true;
	}

	@Override
	protected Configuration newConfiguration() {
		return new MapLocalTool$MapLocalConfiguration();
	}

	protected CharlesToolFilter newFilter() {
		return new MapLocalFilter();
	}

	public void useLocation(Location location) {
		final MapLocalTool$MapLocalConfiguration mapLocalConfiguration = (MapLocalTool$MapLocalConfiguration) getConfiguration();
		// An existing mapping whose pattern matches the location is edited in place; otherwise a
		// new mapping pre-filled with the location is offered.
		final MapLocalTool$MapLocalConfiguration$MapLocalMapping existing = (MapLocalTool$MapLocalConfiguration$MapLocalMapping) CertificateMatcher.findMatch(location, mapLocalConfiguration.getMappings(), false);
		final MapLocalTool$MapLocalFormPanel form = new MapLocalTool$MapLocalFormPanel(null);
		if (existing != null) {
			form.editDirect(existing, mapLocalConfiguration.getMappings(), this);
		} else {
			final MapLocalTool$MapLocalConfiguration$MapLocalMapping mapping = new MapLocalTool$MapLocalConfiguration$MapLocalMapping();
			mapping.setSourceLocation(location);
			form.editDirect(mapping, mapLocalConfiguration.getMappings(), this);
		}
	}

	public boolean isUsingLocation(Location location) {
		return CertificateMatcher.matches(location, ((MapLocalTool$MapLocalConfiguration) getConfiguration()).getMappings());
	}
}
