/*
 * Settings panel for appearance: look and feel, display font and size, plus window and tray
 * options. The constructor fills the combo boxes from the stored configuration, installed look and
 * feels and available font families. save writes every value back. When any of the three
 * appearance values differ from the stored ones, it also warns that a restart may be needed,
 * applies them at once, and refreshes every component in the window. Some checkboxes are shown
 * only on certain platforms, but all four are saved.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.Main;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.TextAreaUtils;
import com.xk72.charles.win32.Win32NativeSupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class UISettingsPanel extends SettingsPanel {
    private JComboBox cLookAndFeel;
    private JComboBox cFont;
    private JComboBox cFontSize;
    private JCheckBox bMinimiseToTray = new JCheckBox("Minimise to System Tray");
    private JCheckBox bShowMemoryUsage = new JCheckBox("Show Memory Usage");
    private JCheckBox bEnableHotkeys = new JCheckBox("Enable Global Hotkeys");
    private JCheckBox bAlwaysOnTop = new JCheckBox("Window Always On Top");

    public UISettingsPanel() {
        super(CharlesContext.getInstance().getBundle().getString("settings.ui.name"));
        setHelp(ctx.getBundle().getString("settings.ui.help"));
        UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();

        UIManager.LookAndFeelInfo[] lookAndFeels = UIManager.getInstalledLookAndFeels();
        String[] customLookAndFeels = Main.CUSTOM_LOOK_AND_FEELS;
        // Custom names fill the first slots, then installed ones; with 2 custom and 3 installed,
        // indices 0-1 are custom and 2-4 installed.
        String[] lnfNames = new String[customLookAndFeels.length + lookAndFeels.length];
        for (int i = 0; i < customLookAndFeels.length; i++) {
            lnfNames[i] = customLookAndFeels[i];
        }
        for (int i = 0; i < lookAndFeels.length; i++) {
            lnfNames[i + customLookAndFeels.length] = lookAndFeels[i].getName();
        }
        cLookAndFeel = new JComboBox(lnfNames);

        // With no stored choice, the current look and feel's class, after
        // TextAreaUtils.toNativeLafClass, is matched against installed entries only; if nothing
        // matches, the combo keeps its first item.
        if (config.getLookAndFeel() == null) {
            String currentClassName = UIManager.getLookAndFeel().getClass().getName();
            currentClassName = TextAreaUtils.toNativeLafClass(currentClassName);
            for (int i = 0; i < lookAndFeels.length; i++) {
                if (lookAndFeels[i].getClassName().equals(currentClassName)) {
                    cLookAndFeel.setSelectedItem(lookAndFeels[i].getName());
                    break;
                }
            }
        } else {
            // A stored name absent from the list leaves the non-editable combo on its existing
            // selection.
            cLookAndFeel.setSelectedItem(config.getLookAndFeel());
        }

        String[] fontsNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        cFont = new JComboBox(fontsNames);
        // "Default" sits at index 0 and is preselected; a stored font replaces it only if it
        // appears in the list.
        cFont.insertItemAt("Default", 0);
        cFont.setSelectedIndex(0);

        if (config.getDisplayFont() != null) {
            cFont.setSelectedItem(config.getDisplayFont());
        }

        cFontSize = new JComboBox();
        cFontSize.addItem("Default");
        // Adds sizes 9 through 24 inclusive, sixteen Integer entries after "Default".
        for (int i = 9; i <= 24; i++) {
            cFontSize.addItem(new Integer(i));
        }
        if (config.getDisplayFontSize() != null) {
            // Matched by equals, so a stored 12 selects the Integer 12 entry; a size outside 9-24
            // leaves "Default" selected.
            cFontSize.setSelectedItem(config.getDisplayFontSize());
        }

        bMinimiseToTray.setSelected(config.isMinimiseToTray());
        bShowMemoryUsage.setSelected(config.isShowMemoryUsage());
        bEnableHotkeys.setSelected(config.isEnableHotkeys());
        bAlwaysOnTop.setSelected(config.isAlwaysOnTop());

        setLayout(FormUtils.createMigLayout(null, false, false));

        JPanel panel = new JPanel(new MigLayout("wrap, fill", "[label][fill]", "[]u[]"));
        panel.setBorder(new TitledBorder("Look and Feel"));
        panel.add(new JLabel("Look and Feel:"));
        panel.add(cLookAndFeel);
        panel.add(new JLabel("Display Font:"));
        panel.add(cFont);
        panel.add(new JLabel("Display Font Size:"));
        panel.add(cFontSize);
        add(panel);

        JPanel otherPanel = new JPanel(FormUtils.createMigLayout(null, false, false));
        otherPanel.setBorder(new TitledBorder("Other"));
        // The tray and hotkey options appear only when the Win32 native library is loaded.
        if (Win32NativeSupport.isLibraryLoaded()) {
            otherPanel.add(bMinimiseToTray);
            otherPanel.add(bEnableHotkeys);
        }
        // Always-on-top appears only when the reported Java version is at least 15.
        if (CharlesContext.getJavaVersion() >= 15) {
            otherPanel.add(bAlwaysOnTop);
        }
        otherPanel.add(bShowMemoryUsage);
        add(otherPanel);

    }

    public static void main(String[] args) {
        new UISettingsPanel().test();
    }

    public boolean save() {
        UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();
        String lnfName = cLookAndFeel.getSelectedItem().toString();
        String font = cFont.getSelectedItem().toString();
        // The "Default" size entry maps to null; the font has no such mapping and keeps the
        // literal "Default".
        Integer fontSize = cFontSize.getSelectedItem() instanceof Integer ? (Integer) cFontSize.getSelectedItem() : null;

        // Compared before the setters below overwrite the configuration; a stored null font
        // against "Default" counts as different.
        boolean different = !valuesEqual(config.getLookAndFeel(), lnfName)
                || !valuesEqual(config.getDisplayFont(), font)
                || !valuesEqual(config.getDisplayFontSize(), fontSize);

        config.setLookAndFeel(lnfName);
        config.setDisplayFont(font);
        config.setDisplayFontSize(fontSize);

        if (different) {
            ExtendedJOptionPane.showMessageDialog(this,
                    "The Look And Feel changes requested may not be completely applied"
                    + " until you restart Charles."
                    , "Look And Feel Change",
                    JOptionPane.WARNING_MESSAGE);

            // Uses the combo texts for look and feel and font, and the size just stored in the
            // configuration.
            TextAreaUtils.applyLookAndFeelAndFont(cLookAndFeel.getSelectedItem().toString(), cFont.getSelectedItem().toString(), config.getDisplayFontSize());

            // Walks up to the top-level parent so the whole window, not just this panel, picks up
            // the new look.
            Component rootComponent = findRootComponent();
            refreshTree(rootComponent);
        }

        // Checkboxes hidden on this platform still save the values loaded in the constructor.
        config.setMinimiseToTray(bMinimiseToTray.isSelected());
        config.setShowMemoryUsage(bShowMemoryUsage.isSelected());
        config.setEnableHotkeys(bEnableHotkeys.isSelected());
        config.setAlwaysOnTop(bAlwaysOnTop.isSelected());
        return true;
    }

    /**
     * Null-safe equality: two nulls are equal; one null and one non-null are not.
     */
    private static boolean valuesEqual(Object a, Object b) {
        if (a != b) {
            if (a == null || b == null || !a.equals(b)) {
                return false;
            }
        }
        return true;
    }

    private Component findRootComponent() {
        Component rootComponent = this;
        while (rootComponent.getParent() != null) {
            rootComponent = rootComponent.getParent();
        }
        return rootComponent;
    }

    /**
     * updateUI on every component, then invalidate and validate to redo layout for the new fonts,
     * then repaint.
     */
    private static void refreshTree(Component rootComponent) {
        updateUIRecursively(rootComponent);
        rootComponent.invalidate();
        rootComponent.validate();
        rootComponent.repaint();
    }

    /**
     * JMenu is checked before Container because its items live in the popup and come from
     * getMenuComponents; children are updated before their parent.
     */
    private static void updateUIRecursively(java.awt.Component component) {
        Component[] children = null;
        if (component instanceof JMenu) {
            children = ((JMenu) component).getMenuComponents();
        } else if (component instanceof Container) {
            children = ((Container) component).getComponents();
        }
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                updateUIRecursively(children[i]);
            }
        }
        if (component instanceof JComponent) {
            ((JComponent) component).updateUI();
        }
    }

}
