/*
 * Stand-in for the tray icon's popup menu (TrayIconPopup of the "Windows Tray Icon" library, under
 * the name the code uses); a(item) adds an item. It keeps the items it is given.
 */
package com.jeans.trayicon;

import java.util.ArrayList;
import java.util.List;

public class i {
    private List items = new ArrayList();

    public void a(j item) {
        items.add(item);
    }

    public void a(l item) {
        items.add(item);
    }

    public void a(m item) {
        items.add(item);
    }

    public List getItems() {
        return items;
    }
}
