/*
 * Simple filter tool whose filter is a NoCachingFilter built with this tool. Its blurb and help
 * texts come from the resource bundle.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class NoCachingTool extends AbstractSimpleFilterTool {

    private static int defaultOrder = 100;

    public NoCachingTool() {
        super(CharlesContext.getInstance().getBundle().getString("tools.NoCaching.name"));
    }

    @Override
    public KeyStroke getAccelerator() {
        // The shortcut is Shift plus the platform's menu key plus N.
        return KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_MASK);
    }

    protected CharlesToolFilter newFilter() {
        return new NoCachingFilter(this);
    }

    protected String getBlurb() {
        return ctx.getBundle().getString("tools.NoCaching.blurb");
    }

    protected String getHelp() {
        return ctx.getBundle().getString("tools.NoCaching.help");
    }

}
