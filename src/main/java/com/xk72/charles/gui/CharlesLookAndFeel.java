/*
 * Supplies a non-native look and feel whose defaults copy the active look and feel's defaults but
 * use small fonts. The copy swaps one shared 11-point plain font into every font entry and then
 * gives labels a bold 11-point font.
 */
package com.xk72.charles.gui;

import java.awt.Font;
import java.util.Enumeration;

import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public final class CharlesLookAndFeel extends LookAndFeel {

	@Override
	public final String getDescription() {
		return "Look and Feel for Charles";
	}

	@Override
	public final String getID() {
		return "charles";
	}

	@Override
	public final String getName() {
		return "Charles Look and Feel";
	}

	@Override
	public final UIDefaults getDefaults() {
		// The current defaults are cloned, so the table in use is not changed while the new one is
		// built.
		UIDefaults defaults = (UIDefaults) UIManager.getLookAndFeelDefaults().clone();

		FontUIResource font = new FontUIResource("Arial,Sans-serif", Font.PLAIN, 11);
		Enumeration keys = defaults.keys();
		Object key;
		Object val;
		while (keys.hasMoreElements()) {
			key = keys.nextElement();
			// Only FontUIResource values are swapped; fonts stored under other types keep their
			// values.
			if ((val = defaults.get(key)) instanceof FontUIResource)
				defaults.put(key, font);
		}

		// This is applied after the loop, so labels keep this bold font instead of the shared
		// plain one.
		defaults.put("Label.font", new FontUIResource("Dialog", Font.BOLD, 11));
		return defaults;
	}

	@Override
	public final boolean isNativeLookAndFeel() {
		return false;
	}

	@Override
	public final boolean isSupportedLookAndFeel() {
		// Returns true on every platform.
		return true;
	}
}
