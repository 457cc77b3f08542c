package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.tools.breakpoints.BreakpointsTool;
import com.xk72.charles.tools.lib.ActionOnlyCharlesTool;
import com.xk72.charles.tools.lib.CharlesTool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * The main window's toolbar: recording, throttling and breakpoints toggles that follow the proxy
 * manager and the tool, and a Tools button listing the other tools to switch on and off.
 */
public class CharlesToolbar extends JToolBar {
	final JToggleButton recordingButton = new JToggleButton("Record");
	final JToggleButton throttlingButton = new JToggleButton("Throttle");
	final JToggleButton breakpointsButton = new JToggleButton("Breakpoints");
	final JButton toolsButton = new JButton("Tools");

	public CharlesToolbar(CharlesFrame frame, final CharlesContext context) {
		super("Toolbar");
		setFloatable(false);

		// Recording goes into the selected session window, so the button waits for one.
		recordingButton.setToolTipText("Start or stop recording into the selected session");
		// The initial state is set before the item listener is added, so setting it does not start
		// or stop recording. The same order is used for the other toggles.
		recordingButton.setSelected(context.getProxyManager().getRecordingSession() != null);
		// Stays disabled until SessionButtonEnabler sees a selected window.
		recordingButton.setEnabled(false);
		recordingButton.addItemListener(new ProxyRecordingItemListener(this, frame, context));
		// The button follows recording that is started or stopped elsewhere.
		context.getProxyManager().addPropertyChangeListener("recordingSession", new RecordingButtonListener(this, recordingButton));
		frame.addPropertyChangeListener("selectedFrame", new SessionButtonEnabler(this, recordingButton));
		add(recordingButton);

		throttlingButton.setToolTipText("Start or stop throttling");
		throttlingButton.setSelected(context.getProxyManager().isThrottling());
		throttlingButton.addItemListener(new ThrottlingItemListener(this, context));
		context.getProxyManager().addPropertyChangeListener("throttling", new ToggleButtonSync(this, throttlingButton));
		add(throttlingButton);

		// Without a breakpoints tool there is no breakpoints button.
		BreakpointsTool breakpointsTool = (BreakpointsTool) context.getTool(BreakpointsTool.class);
		if (breakpointsTool != null) {
			breakpointsButton.setToolTipText("Enable or disable breakpoints");
			breakpointsButton.setSelected(breakpointsTool.isActive());
			breakpointsButton.addItemListener(new BreakpointsItemListener(this, breakpointsTool));
			breakpointsTool.addToolListener(new ToolActivationListener(this, breakpointsButton));
			add(breakpointsButton);
		}

		addSeparator();

		toolsButton.setToolTipText("Enable or disable tools");
		toolsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The menu is rebuilt on every click and shown just below the button, at y equal
				// to the button's height.
				createToolsMenu(context).show(toolsButton, 0, toolsButton.getHeight());
			}
		});
		add(toolsButton);
	}

	/**
	 * One check item per tool that can be switched on and off, outside the Proxy menu, built afresh
	 * so each shows its current state.
	 */
	JPopupMenu createToolsMenu(CharlesContext context) {
		JPopupMenu menu = new JPopupMenu();
		for (Iterator i = context.getAllTools().iterator(); i.hasNext();) {
			CharlesTool tool = (CharlesTool) i.next();
			// Proxy tools and action-only tools get no check item.
			if (context.getProxyTools().contains(tool) || tool instanceof ActionOnlyCharlesTool) {
				continue;
			}
			// Checked according to isActive at the moment the menu is built.
			JCheckBoxMenuItem item = new JCheckBoxMenuItem(tool.getName(), tool.isActive());
			item.addItemListener(new ToolItemListener(this, tool));
			menu.add(item);
		}
		return menu;
	}
}
