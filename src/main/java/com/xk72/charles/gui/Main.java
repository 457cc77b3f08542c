package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.lib.TextAreaUtils;

/**
 * Starts the GUI program: the GUI context, the look and feel from the configuration, the shareware
 * notice and the main window. With -headless it runs the console program instead.
 */
public class Main extends com.xk72.charles.Main {
	/** Look and feel names the program adds to the installed ones; see TextAreaUtils. */
	public static final String[] CUSTOM_LOOK_AND_FEELS = new String[] { "Charles Small", "Charles Medium", "Charles Large" };

	public static void main(String[] args) {
		Main main = new Main();
		main.run(args);
	}

	protected void beforeInit() {
		// AWT reads java.awt.headless when it first starts, so this has to run before anything
		// touches AWT.
		if (headless) {
			System.setProperty("java.awt.headless", "true");
		}
	}

	protected CharlesContext createContext() {
		if (headless) {
			// The headless program keeps the base console context.
			return super.createContext();
		}
		return new GuiContext(this);
	}

	protected void onContextCreated(CharlesContext ctx) {
		if (headless) {
			return;
		}
		final UserInterfaceConfiguration uiConfig = ctx.getConfiguration().getUserInterfaceConfiguration();
		// The look and feel and font are applied on the event thread, as Swing requires.
		TextAreaUtils.runOnEventDispatchThread(new Runnable() {
			public void run() {
				TextAreaUtils.applyLookAndFeelAndFont(uiConfig.getLookAndFeel(), uiConfig.getDisplayFont(), uiConfig.getDisplayFontSize());
			}
		});
	}

	/**
	 * The notice window stays up while the console notice waits.
	 */
	protected void showSharewareNotice() {
		if (headless) {
			super.showSharewareNotice();
			return;
		}
		// A one-element array lets the first Runnable hand the window to the second, because a
		// captured local cannot be reassigned.
		final SplashWindow[] splash = new SplashWindow[1];
		TextAreaUtils.runOnEventDispatchThread(new Runnable() {
			public void run() {
				splash[0] = new SplashWindow(null);
				splash[0].setVisible(true);
			}
		});
		// The console notice waits on this thread, between showing the window and disposing of it.
		super.showSharewareNotice();
		TextAreaUtils.runOnEventDispatchThread(new Runnable() {
			public void run() {
				splash[0].dispose();
			}
		});
	}

	/**
	 * The main window comes up before the proxy starts, so the startup session gets its window.
	 */
	protected void afterStart(CharlesContext ctx) {
		if (headless) {
			return;
		}
		TextAreaUtils.runOnEventDispatchThread(new Runnable() {
			public void run() {
				// The first getInstance call builds the main window here, on the event thread.
				CharlesFrame.getInstance().setVisible(true);
			}
		});
	}
}
