/*
 * Add/remove table of locations. It wraps the list in LocationsTableModel with an enabled column,
 * hides the header, and edits rows with a location form that receives the protocol and port
 * editability flags.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.CharlesContext;

import java.util.List;

public final class LocationsTableHelper extends AddRemoveTableHelper {

    public LocationsTableHelper(List list) {
        this(list, true, true);
    }

    public LocationsTableHelper(List list, boolean protocolEditable, boolean portEditable) {
        super(new EnabledColumnTableModel(new LocationsTableModel(list)));
        setText(CharlesContext.getInstance().getBundle().getString("lib.LocationsTableHelper.blurb"));
        getTable().setTableHeader(null);
        setEditor(new LocationsTableHelper$LocationFormPanel(getTable(), protocolEditable, portEditable));
    }
}
