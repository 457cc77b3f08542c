/*
 * Stand-in for a plain tray menu item (TrayIconPopupSimpleItem of the "Windows Tray Icon" library,
 * under the name the code uses): a(ActionListener) adds a listener.
 */
package com.jeans.trayicon;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

public class m {
    private String name;
    private List listeners = new ArrayList();

    public m(String name) {
        this.name = name;
    }

    public void a(ActionListener listener) {
        listeners.add(listener);
    }

    public String getName() {
        return name;
    }
}
