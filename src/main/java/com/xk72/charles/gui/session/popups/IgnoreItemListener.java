package com.xk72.charles.gui.session.popups;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.net.CertificateMatcher;
import com.xk72.net.Location;
import com.xk72.net.LocationMatch;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;

/**
 * Adds the menu's hosts to the recording ignore list when checked, and takes every matching entry
 * out again when unchecked.
 */
final class IgnoreItemListener implements ItemListener {
  private AbstractModelNodePopupMenu menu;

  IgnoreItemListener(AbstractModelNodePopupMenu menu) {
    this.menu = menu;
  }

  public final void itemStateChanged(ItemEvent e) {
    LocationPatternConfiguration ignoreHosts = CharlesContext.getInstance().getConfiguration().getRecordingConfiguration().getIgnoreHosts();
    for (Iterator i = menu.getIgnoreKey().iterator(); i.hasNext();) {
      Location location = ((Location) i.next()).toHostPattern();
      if (e.getStateChange() == ItemEvent.SELECTED) {
        if (!CertificateMatcher.matches(location, ignoreHosts.getLocationPatterns())) {
          ignoreHosts.add(new DefaultLocationMatch(location));
        }
      } else {
        for (Iterator m = CertificateMatcher.findMatches(location, ignoreHosts.getLocationPatterns()).iterator(); m.hasNext();) {
          ignoreHosts.remove((LocationMatch) m.next());
        }
      }
    }
  }
}
