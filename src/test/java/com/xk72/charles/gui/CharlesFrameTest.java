/*
 * Starts the whole GUI program once, as a user would, and drives it through the Swing event
 * thread. The program is launched with a configuration file it writes back to. Each test opens a
 * window through a frame action, waits for the dialog by its title, and fills in or clicks
 * components it finds by walking the component tree. Actions that open modal dialogs are queued
 * with invokeLater, because they block until the dialog closes. Reads and later clicks run through
 * invokeAndWait. The tests share one running program, so a setting saved in one test stays for the
 * tests after it.
 */
package com.xk72.charles.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xk72.charles.CharlesConfigIO;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.CharlesConfiguration;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The GUI program under a display (Xvfb): started as a user starts it, behind the shareware notice.
 */
public class CharlesFrameTest {
	/**
	 * Set once in startProgram and shared by every test; the settings test reads this file back to
	 * check what was saved.
	 */
	private static File configFile;
	private static CharlesFrame frame;

	@BeforeClass
	public static void startProgram() throws Exception {
		CharlesConfiguration config = new CharlesConfiguration();
		// Dynamic ports let the program's proxy start without depending on any fixed port being
		// free on the test machine.
		config.getProxyConfiguration().setDynamicHTTPPort(true);
		config.getProxyConfiguration().setDynamicSOCKSPort(true);
		configFile = File.createTempFile("charles-gui", ".xml");
		configFile.deleteOnExit();
		// The configuration is written to disk before the program starts, so that Main reads it
		// through the -config argument.
		new CharlesConfigIO().writeConfiguration(config, configFile);

		long start = System.currentTimeMillis();
		Main.main(new String[] { "-config", configFile.getPath() });
		// main returns only after the shareware notice has counted down, so at least 10000 ms must
		// have passed.
		assertTrue("the shareware notice waits", System.currentTimeMillis() - start >= 10000);
		frame = CharlesFrame.getFrame();
		assertNotNull(frame);
	}

	/**
	 * The main window shows its menus, and the startup session gets a window whose view items fill
	 * the View menu.
	 */
	@Test
	public void mainWindowShowsMenusAndStartupSession() throws Exception {
		final List names = new ArrayList();
		final int[] viewItems = new int[1];
		// Swing components are read on the event thread; invokeAndWait makes the menu names and
		// counts ready before the asserts run.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JMenuBar bar = frame.getJMenuBar();
				for (int i = 0; i < bar.getMenuCount(); i++) {
					names.add(bar.getMenu(i).getText());
				}
				// Index 2 is the third menu, View, in the order the next assert checks.
				viewItems[0] = bar.getMenu(2).getItemCount();
			}
		});
		assertTrue(frame.isVisible());
		assertEquals("[File, Edit, View, Proxy, Tools, Window, Help]", names.toString());
		assertTrue(CharlesContext.getInstance().getProxyManager().isRunning());
		assertNotNull(frame.findSessionFrame(CharlesContext.getInstance().getProxyManager().getRecordingSession()));
		assertTrue(viewItems[0] > 0);
	}

	/**
	 * Proxy, Recording Settings, Limits page: a value that is not a number is refused with an error
	 * and nothing is saved; a number is saved into the configuration and its file on OK.
	 */
	@Test
	public void settingsPageSavesConfiguration() throws Exception {
		// invokeLater, because the action shows a modal dialog and would block this thread until
		// the dialog closed.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				frame.recordingSettingsAction.actionPerformed(null);
			}
		});
		final Dialog dialog = waitForDialog("Recording Settings");
		final JTextField[] sizeLimit = new JTextField[1];
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				List fields = new ArrayList();
				collect(dialog, JTextField.class, fields);
				// The second text field of the dialog is the one this test treats as the size
				// limit.
				sizeLimit[0] = (JTextField) fields.get(1);
				sizeLimit[0].setText("many");
				((AbstractButton) find(dialog, AbstractButton.class, "OK")).doClick();
			}
		});
		String pageTitle = CharlesContext.getInstance().getBundle().getString("settings.recording.limits.name");
		// A refused value shows an error dialog titled with the page's name from the resource
		// bundle followed by " Error".
		final Dialog error = waitForDialog(pageTitle + " Error");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				error.dispose();
			}
		});
		// After the error the settings dialog is still open, and the limit is not the value typed
		// later, so nothing was saved.
		assertTrue(dialog.isVisible());
		assertTrue(CharlesContext.getInstance().getConfiguration().getRecordingConfiguration().getLimit() != 123);

		// The error is dismissed, so this OK click is made while the settings dialog is still
		// open; once it succeeds the dialog closes.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				sizeLimit[0].setText("123");
				((AbstractButton) find(dialog, AbstractButton.class, "OK")).doClick();
			}
		});
		assertFalse(dialog.isVisible());
		assertEquals(123, CharlesContext.getInstance().getConfiguration().getRecordingConfiguration().getLimit());
		// Reading the file again shows that OK saves to disk as well as to the in-memory
		// configuration.
		assertEquals(123, CharlesConfigIO.readConfiguration(configFile).getRecordingConfiguration().getLimit());
	}

	/**
	 * Help, Register: a name and key are refused with the licence's error, and nothing is stored.
	 */
	@Test
	public void registerDialogRefusesKey() throws Exception {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				frame.registerAction.actionPerformed(null);
			}
		});
		final Dialog dialog = waitForDialog("Register Charles");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				List fields = new ArrayList();
				collect(dialog, JTextField.class, fields);
				((JTextField) fields.get(0)).setText("Someone");
				((JTextField) fields.get(1)).setText("0123-4567-89AB-CDEF");
				((AbstractButton) find(dialog, AbstractButton.class, "Register")).doClick();
			}
		});
		// The refusal appears as a separate message dialog; the test compares its text with what
		// Licence.validate returns for the same name and key.
		final Dialog message = waitForDialog("Charles Registration");
		final Object[] text = new Object[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				text[0] = ((JOptionPane) find(message, JOptionPane.class, null)).getMessage();
				message.dispose();
				dialog.dispose();
			}
		});
		assertEquals(Licence.validate("Someone", "0123-4567-89AB-CDEF"), text[0]);
		assertFalse(Licence.isRegistered());
		assertNull(CharlesContext.getInstance().getConfiguration().getRegistrationConfiguration().getKey());
	}

	/**
	 * Polls the open windows up to 100 times, 100 ms apart, so a dialog has about 10 seconds to
	 * appear. A match must be a showing Dialog with exactly this title.
	 */
	private static Dialog waitForDialog(String title) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Window[] windows = Window.getWindows();
			for (int j = 0; j < windows.length; j++) {
				if (windows[j] instanceof Dialog && windows[j].isShowing() && title.equals(((Dialog) windows[j]).getTitle())) {
					return (Dialog) windows[j];
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog " + title);
	}

	/**
	 * Returns the first component of the type found depth first. A null text accepts any match;
	 * otherwise the text is compared through an AbstractButton cast, so a text is only usable for
	 * button types.
	 */
	private static Component find(Container container, Class type, String text) {
		List found = new ArrayList();
		collect(container, type, found);
		for (int i = 0; i < found.size(); i++) {
			Component c = (Component) found.get(i);
			if (text == null || text.equals(((AbstractButton) c).getText())) {
				return c;
			}
		}
		throw new AssertionError("no " + type.getName() + " " + text);
	}

	/**
	 * Walks the tree depth first, adding matches in the order they are laid out; the callers pick
	 * fields by that order, such as index 1 for the second field.
	 */
	private static void collect(Container container, Class type, List found) {
		Component[] children = container.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i])) {
				found.add(children[i]);
			}
			if (children[i] instanceof Container) {
				collect((Container) children[i], type, found);
			}
		}
	}
}
