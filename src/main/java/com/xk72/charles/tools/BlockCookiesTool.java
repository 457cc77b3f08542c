/*
 * Filter tool that installs a CookieBlockingFilter and takes its settings panel and host selection
 * from AbstractSimpleFilterTool. It supplies only its name, its Shift plus menu-key C shortcut and
 * its bundle strings.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class BlockCookiesTool extends AbstractSimpleFilterTool {
    public BlockCookiesTool()
    {
        super(CharlesContext.getInstance().getBundle().getString("tools.BlockCookies.name"));
    }

    public KeyStroke getAccelerator()
    {
        return KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.SHIFT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    }

    /**
     * Each call returns a new filter object bound to this tool.
     */
    protected CharlesToolFilter newFilter()
    {
        return new CookieBlockingFilter(this);
    }

    protected String getBlurb()
    {
        return ctx.getBundle().getString("tools.BlockCookies.blurb");
    }

    protected String getHelp()
    {
        return ctx.getBundle().getString("tools.BlockCookies.help");
    }

    private static int cookieLimit = 100;
}
