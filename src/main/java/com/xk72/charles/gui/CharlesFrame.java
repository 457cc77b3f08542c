/*
 * Builds the program's single main window: menus, a toolbar, a central desktop of child windows
 * and a status bar with indicator labels. The constructor stores itself in the static instance
 * first, then builds the parts and adds listeners to the proxy manager, the file manager and the
 * interface configuration, and starts a daemon memory monitor. The desktop's selected window is
 * tracked in selectedFrame, and onSelectionChange switches the action registry to that window.
 * onSelectionChange also fires a "selectedFrame" property change, which the toolbar listens for.
 * The public actions are shared by the menus built here and by other code holding the frame.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.frames.ActiveConnectionsFrame;
import com.xk72.charles.gui.frames.LogFrame;
import com.xk72.charles.gui.frames.RegisterFrame;
import com.xk72.charles.gui.lib.ActionRegistry;
import com.xk72.charles.gui.lib.ActionSwitcher;
import com.xk72.charles.gui.lib.ChildWindow;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.menus.AbstractWindowMenu;
import com.xk72.charles.gui.menus.EditMenu;
import com.xk72.charles.gui.menus.FileMenu;
import com.xk72.charles.gui.menus.ProxyMenu;
import com.xk72.charles.gui.session.AbstractSessionFrame;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.gui.settings.ACLSettingsPanel;
import com.xk72.charles.gui.settings.ClientSSLCertificatesSettingsPanel;
import com.xk72.charles.gui.settings.ExternalProxySettingsPanel;
import com.xk72.charles.gui.settings.PromptsSettingsPanel;
import com.xk72.charles.gui.settings.ProxySettingsPanel;
import com.xk72.charles.gui.settings.RecordingSettingsPanel;
import com.xk72.charles.gui.settings.RemoteControlSettingsPanel;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.gui.settings.StartupSettingsPanel;
import com.xk72.charles.gui.settings.UISettingsPanel;
import com.xk72.charles.gui.settings.ViewersSettingsPanel;
import com.xk72.charles.macosx.MacOSXIntegrationFactory;
import com.xk72.charles.model.Session;
import com.xk72.charles.tools.lib.CharlesTool;
import com.xk72.charles.win32.Win32IconUtils;
import com.xk72.charles.win32.gui.TrayIconManager;
import com.xk72.charles.win32.gui.Win32HotkeyUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * The main window: menus, toolbar, the tabbed desktop of session and tool windows, and a status
 * bar with the recording, throttling and memory indicators.
 */
public class CharlesFrame extends JFrame {
	/**
	 * Assigned by the constructor itself, so it is non-null as soon as construction starts;
	 * getFrame returns null before then.
	 */
	private static CharlesFrame instance;

	final CharlesContext ctx;
	/**
	 * Holds the child windows shown in the centre of the window; addFrame both adds a window here
	 * and selects it.
	 */
	final FormUtils desktop = new FormUtils(0);
	private final ActionRegistry actionSwitchboard = new ActionRegistry();
	/**
	 * The window last passed to onSelectionChange, used there to skip repeated selections and to
	 * deselect the previous one.
	 */
	private ChildWindow selectedFrame;
	/**
	 * Created once in the constructor and reused: logAction puts this same instance back on the
	 * desktop after it has been closed.
	 */
	private LogFrame logFrame;

	final JLabel statusLabel = new JLabel(" ");
	final JLabel recordingIndicatorLabel = new JLabel("");
	final JLabel throttlingIndicatorLabel = new JLabel("");
	/**
	 * Its visibility follows the showMemoryUsage setting, both at startup and on later changes.
	 */
	final JLabel memoryIndicatorLabel = new JLabel("");

	public final Action newSessionAction = new AbstractAction("New Session") {
		public void actionPerformed(ActionEvent e) {
			ctx.getFileManager().createEmptySession();
		}
	};

	public final Action quitAction = new AbstractAction("Quit") {
		public void actionPerformed(ActionEvent e) {
			ctx.exit(0, false);
		}
	};

	public final Action preferencesAction = new AbstractAction("Preferences...") {
		public void actionPerformed(ActionEvent e) {
			showSettings("Preferences", new SettingsPanel[] { new UISettingsPanel(), new ViewersSettingsPanel(),
					new StartupSettingsPanel(), new PromptsSettingsPanel() });
		}
	};

	public final Action aboutCharlesAction = new AbstractAction("About") {
		public void actionPerformed(ActionEvent e) {
			ExtendedJOptionPane.showMessageDialog(CharlesFrame.this, "Web Debugging Proxy " + ctx.getVersionName() + "\n"
					+ (Licence.isRegistered() ? "Registered to: " + Licence.getRegisteredName() : "Unregistered (shareware)"),
					"About", JOptionPane.INFORMATION_MESSAGE);
		}
	};

	public final Action registerAction = new AbstractAction("Register...") {
		public void actionPerformed(ActionEvent e) {
			new RegisterFrame(CharlesFrame.this);
		}
	};

	public final Action recordingSettingsAction = new AbstractAction("Recording Settings...") {
		public void actionPerformed(ActionEvent e) {
			showSettings("Recording Settings", new RecordingSettingsPanel().getPanels());
		}
	};

	public final Action proxySettingsAction = new AbstractAction("Proxy Settings...") {
		public void actionPerformed(ActionEvent e) {
			showSettings("Proxy Settings", new ProxySettingsPanel().getPanels());
		}
	};

	public final Action accessControlSettingsAction = new AbstractAction("Access Control Settings...") {
		public void actionPerformed(ActionEvent e) {
			showSettings("Access Control Settings", new SettingsPanel[] { new ACLSettingsPanel() });
		}
	};

	public final Action externalProxySettingsAction = new AbstractAction("External Proxy Settings...") {
		public void actionPerformed(ActionEvent e) {
			showSettings("External Proxy Settings", new SettingsPanel[] { new ExternalProxySettingsPanel() });
		}
	};

	public final Action remoteControlSettingsAction = new AbstractAction("Web Interface Settings...") {
		public void actionPerformed(ActionEvent e) {
			showSettings("Web Interface Settings", new SettingsPanel[] { new RemoteControlSettingsPanel() });
		}
	};

	public final Action clientSSLCertificatesAction = new AbstractAction("Client SSL Certificates...") {
		public void actionPerformed(ActionEvent e) {
			showSettings("Client SSL Certificates", new SettingsPanel[] { new ClientSSLCertificatesSettingsPanel() });
		}
	};

	public final Action activeConnectionsAction = new AbstractAction("Active Connections") {
		public void actionPerformed(ActionEvent e) {
			// Each use opens a new window; there is no check for one already on the desktop.
			addFrame(new ActiveConnectionsFrame());
		}
	};

	public final Action logAction = new AbstractAction("Log") {
		public void actionPerformed(ActionEvent e) {
			// If the log window is still on the desktop, it is only selected. Otherwise it is
			// added again and then selected.
			if (desktop.getFrames().contains(logFrame)) {
				desktop.selectFrame(logFrame);
			} else {
				addFrame(logFrame);
			}
		}
	};

	/**
	 * The main window, created on first use. In a headless JVM this throws HeadlessException.
	 */
	public static synchronized CharlesFrame getInstance() throws HeadlessException {
		// The constructor sets instance, so the new object is not kept here. Being synchronized
		// keeps two threads from building two windows.
		if (instance == null) {
			new CharlesFrame(CharlesContext.getInstance());
		}
		return instance;
	}

	/**
	 * The main window, or null while it does not exist.
	 */
	public static CharlesFrame getFrame() {
		return instance;
	}

	public static Window getMainWindow() {
		return instance;
	}

	public static Rectangle getScreenBounds() {
		// The usable screen area, which excludes space the desktop reserves for things such as
		// taskbars.
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
	}

	private CharlesFrame(CharlesContext ctx) throws HeadlessException {
		// The title gets the " - Unregistered" suffix whenever Licence.isRegistered() is false at
		// construction.
		super("Web Debugging Proxy " + ctx.getVersionName() + (Licence.isRegistered() ? "" : " - Unregistered"));
		// Set before anything else is built, so a call to getInstance made while the parts below
		// are created returns this window instead of starting a second one.
		instance = this;
		this.ctx = ctx;

		logFrame = new LogFrame("Log");
		logFrame.attachToStdOutAndErr();

		// createMenuBar reads ctx to list the tools, so ctx must already be assigned above.
		setJMenuBar(createMenuBar());
		getContentPane().setLayout(new BorderLayout());
		// The toolbar listens for this frame's "selectedFrame" property, which onSelectionChange
		// fires.
		getContentPane().add(new CharlesToolbar(this, ctx), BorderLayout.NORTH);
		getContentPane().add(desktop.getPanel(), BorderLayout.CENTER);
		getContentPane().add(createStatusBar(), BorderLayout.SOUTH);

		desktop.addChangeListener(new DesktopSelectionListener(this));
		// The close button does not dispose the window; what closing does is left to the window
		// listener added next.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new FrameWindowListener(this, ctx));
		ctx.getProxyManager().addProxyListener(new ProxyStatusListener(this, ctx));
		ctx.getProxyManager().addPropertyChangeListener(new SessionStateListener(this, ctx));
		ctx.getFileManager().addListener(new SessionFrameOpener(this));

		final UserInterfaceConfiguration uiConfig = ctx.getConfiguration().getUserInterfaceConfiguration();
		memoryIndicatorLabel.setVisible(uiConfig.isShowMemoryUsage());
		// Always-on-top is applied only when getJavaVersion reports at least 15, and the listener
		// below uses the same guard.
		if (CharlesContext.getJavaVersion() >= 15) {
			setAlwaysOnTop(uiConfig.isAlwaysOnTop());
		}
		// Keeps the memory label and always-on-top in step with later configuration changes; other
		// property names are ignored.
		uiConfig.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				if ("showMemoryUsage".equals(e.getPropertyName())) {
					memoryIndicatorLabel.setVisible(uiConfig.isShowMemoryUsage());
				} else if ("alwaysOnTop".equals(e.getPropertyName()) && CharlesContext.getJavaVersion() >= 15) {
					setAlwaysOnTop(uiConfig.isAlwaysOnTop());
				}
			}
		});
		MemoryMonitorThread memoryMonitor = new MemoryMonitorThread(this);
		// As a daemon, the monitor thread does not keep the JVM running once the other threads
		// have ended.
		memoryMonitor.setDaemon(true);
		memoryMonitor.start();

		// platform hooks; the Windows ones check for their native support themselves
		TrayIconManager.install(this);
		Win32IconUtils.setWindowIcon(this);
		Win32HotkeyUtils.initHotkeys();
		if (MacOSXIntegrationFactory.isMacOSXAvailable()) {
			MacOSXIntegrationFactory.getInstance().installHandlers(this);
		}

		setSize(new Dimension(1000, 700));
		// A null argument centres the 1000 by 700 window on the screen.
		setLocationRelativeTo(null);
	}

	private JMenuBar createMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(new FileMenu("File", this));
		menuBar.add(new EditMenu("Edit", this));
		// The View menu comes from the action registry instead of being built here, and
		// onSelectionChange switches that registry to the selected window.
		menuBar.add(actionSwitchboard.findMenu("view"));
		menuBar.add(new ProxyMenu("Proxy", this));

		JMenu toolsMenu = new JMenu("Tools");
		for (Iterator i = ctx.getAllTools().iterator(); i.hasNext();) {
			CharlesTool tool = (CharlesTool) i.next();
			Action action;
			// Tools in the proxy tool list are left out, and so are tools with no action. The
			// assignment to action runs only when the first test passes.
			if (!ctx.getProxyTools().contains(tool) && (action = tool.getAction()) != null) {
				JMenuItem item = toolsMenu.add(action);
				if (tool.getAccelerator() != null) {
					item.setAccelerator(tool.getAccelerator());
				}
			}
		}
		menuBar.add(toolsMenu);

		// window items are put in above these, newest first
		AbstractWindowMenu windowMenu = new AbstractWindowMenu("Window") {
		};
		windowMenu.addSeparator();
		windowMenu.add(activeConnectionsAction);
		windowMenu.add(logAction);
		// As a container listener the Window menu sees child windows being added to and removed
		// from the desktop.
		desktop.addContainerListener(windowMenu);
		menuBar.add(windowMenu);

		JMenu helpMenu = new JMenu("Help");
		helpMenu.add(registerAction);
		// on Mac OS X About lives in the application menu
		if (!MacOSXIntegrationFactory.isMacOSXAvailable()) {
			helpMenu.add(aboutCharlesAction);
		}
		menuBar.add(helpMenu);
		return menuBar;
	}

	private JPanel createStatusBar() {
		// Insets of 2 and 5 pixels. The first column grows and fills, so the status text takes the
		// spare width and the three indicators keep their preferred widths on the right.
		JPanel statusBar = new JPanel(new MigLayout("ins 2 5 2 5, fillx", "[grow,fill][][][]"));
		// A one-pixel line along the top only, in a darker shade of the bar's own background.
		statusBar.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, statusBar.getBackground().darker()));
		// wmin 0 lets a long status message shrink its label instead of pushing the indicators out
		// of view.
		statusBar.add(statusLabel, "wmin 0");
		statusBar.add(throttlingIndicatorLabel, "gapleft 10");
		statusBar.add(recordingIndicatorLabel, "gapleft 10");
		memoryIndicatorLabel.setToolTipText("Memory in use; click to free unused memory");
		memoryIndicatorLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		memoryIndicatorLabel.addMouseListener(new MemoryGcClickListener(this));
		statusBar.add(memoryIndicatorLabel, "gapleft 10");
		return statusBar;
	}

	private void showSettings(String title, SettingsPanel[] panels) {
		// Each call opens a new dialog with the panels the calling action has just created.
		new SettingsDialog(this, title, panels).setVisible(true);
	}

	public ActionRegistry getActionSwitchboard() {
		return actionSwitchboard;
	}

	public void addFrame(ChildWindow frame) {
		desktop.addFrame(frame);
		desktop.selectFrame(frame);
	}

	public ChildWindow getSelectedFrame() {
		return selectedFrame;
	}

	public SessionFrame findSessionFrame(Session session) {
		// Linear scan that compares sessions by identity. Returns null when no session window
		// shows this session.
		for (Iterator i = desktop.getFrames().iterator(); i.hasNext();) {
			Object frame = i.next();
			if (frame instanceof SessionFrame && ((SessionFrame) frame).getSession() == session) {
				return (SessionFrame) frame;
			}
		}
		return null;
	}

	public void bringToFront() {
		setVisible(true);
		// Clears only the iconified bit, so a maximized window comes back maximized.
		if ((getExtendedState() & Frame.ICONIFIED) != 0) {
			setExtendedState(getExtendedState() & ~Frame.ICONIFIED);
		}
		toFront();
	}

	public void bringToFront(AbstractSessionFrame frame) {
		bringToFront();
		desktop.selectFrame(frame);
	}

	/**
	 * The desktop's selection changed: the shared actions and the View menu follow the newly
	 * selected window.
	 */
	void onSelectionChange(ChildWindow frame) {
		ChildWindow old = selectedFrame;
		// Repeating the same selection, including null after null, changes nothing and fires no
		// event.
		if (old == frame) {
			return;
		}
		// Updated before the setSelected calls, so if setSelected leads back here with the same
		// window, the check above returns at once.
		selectedFrame = frame;
		try {
			// A closed window is not deselected.
			if (old != null && !old.isClosed()) {
				old.setSelected(false);
			}
			if (frame != null) {
				frame.setSelected(true);
			}
		} catch (PropertyVetoException e) {
			// the window keeps its own selected state
		}
		// Windows that are not ActionSwitchers, and no selection at all, switch the registry to
		// null.
		actionSwitchboard.switchTo(frame instanceof ActionSwitcher ? (ActionSwitcher) frame : null);
		firePropertyChange("selectedFrame", old, frame);
	}

	/**
	 * Session titles mark the recording session, so both sessions' titles are refreshed.
	 */
	void onRecordingStateChange(Session newSession, Session oldSession) {
		SessionFrame frame;
		// Either session may be null or have no open window; each one is looked up and refreshed
		// on its own.
		if (oldSession != null && (frame = findSessionFrame(oldSession)) != null) {
			frame.setName(frame.getName());
		}
		if (newSession != null && (frame = findSessionFrame(newSession)) != null) {
			frame.setName(frame.getName());
		}
	}

	void setStatus(String message) {
		statusLabel.setText(message);
	}

	/**
	 * May be called from any thread.
	 */
	public void showWarning(final String message) {
		// The dialog is queued on the event thread, so this returns before the user has seen or
		// closed it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ExtendedJOptionPane.showMessageDialog(CharlesFrame.this, message, "Warning", JOptionPane.WARNING_MESSAGE);
			}
		});
	}
}
