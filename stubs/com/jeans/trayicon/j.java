/*
 * Stand-in for a checkable tray menu item (TrayIconPopupCheckItem of the "Windows Tray Icon"
 * library, under the name the code uses): a(ActionListener) adds a listener, a(boolean) sets the
 * check mark.
 */
package com.jeans.trayicon;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

public class j {
    private String name;
    private boolean checked;
    private List listeners = new ArrayList();

    public j(String name) {
        this.name = name;
    }

    public void a(ActionListener listener) {
        listeners.add(listener);
    }

    public void a(boolean checked) {
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }
}
