/*
 * Drives macOS integration: it registers application-menu handlers on the Apple Application object
 * and switches the system proxy settings through an external helper program that is located once
 * at class load. enableProxies first runs the helper with --test, asking the user to grant
 * privileges when the helper exits with 1. It then snapshots the current settings by reading the
 * helper's output, and then runs --enable. restoreProxies feeds that snapshot back on the helper's
 * standard input. Each update of proxyEnabled fires a proxyEnabled property-change event to
 * registered listeners.
 */
package com.xk72.charles.macosx;

import ch.randelshofer.quaqua.osx.OSXPreferences;

import com.apple.eawt.Application;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxyManager;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.proxy.io.StreamForwarder;
import com.xk72.proxy.io.NullOutputStream;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class b implements MacOSXIntegration {
	/**
	 * Lines printed by the helper that describe the settings before enabling. Null means no
	 * snapshot is held, which makes the next enable take one and makes restore do nothing.
	 */
	private List savedProxies;
	private boolean proxyEnabled;
	private boolean initialized = false;
	/**
	 * Chosen once in the static block and used for every helper invocation.
	 */
	private static String helperPath;
	private static final String RELATIVE_HELPER_PATH = "../../MacOS/Charles Proxy Settings";
	private static final String BUILD_HELPER_PATH = "src/macosx/native/Charles Proxy Settings/build/Charles Proxy Settings";
	private static final String APPLICATION_HELPER_PATH = "/Applications/Charles.app/Contents/MacOS/Charles Proxy Settings";
	
	private PropertyChangeSupport propertyChangeSupport;
	
	private static Class componentType;

	static {
		// Paths are checked in order: the relative one, resolved against the working directory,
		// then the build output, then the installed application. If none exists, the relative path
		// is used regardless.
		if (new File(RELATIVE_HELPER_PATH).exists()) {
			helperPath = RELATIVE_HELPER_PATH;
		} else {
			// try the build version
			if (new File(BUILD_HELPER_PATH).exists()) {
				helperPath = BUILD_HELPER_PATH;
			} else if (new File(APPLICATION_HELPER_PATH).exists()) {
				helperPath = APPLICATION_HELPER_PATH;
			} else {
				// fall back to the relative path
				helperPath = RELATIVE_HELPER_PATH;
			}
		}
	}

    public b() {
        Class type = componentType;
        if (type == null) {
            // The component type of a b array is b's Class object; it is cached and used as the
            // event source for property changes.
            type = new b[0].getClass().getComponentType();
            componentType = type;
        }
        propertyChangeSupport = new PropertyChangeSupport(type);
        // check for the apple locale preference
        String locale = OSXPreferences.getString(OSXPreferences.GLOBAL_PREFERENCES, "AppleLocale");
        // it looks something like "en_GB", ie, <language>_<country>
        if (locale != null) {
            // Splits at the first underscore, so "en_GB" gives language "en" and country "GB". A
            // value without an underscore leaves the default locale untouched.
            int pos = locale.indexOf('_');
            if (pos != -1) {
                Locale.setDefault(new Locale(locale.substring(0, pos), locale.substring(pos +1)));
            }
        }
    }
    
	public final synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public final synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public final boolean isProxyEnabled() {
		return proxyEnabled;
	}

	private void setProxyEnabled(boolean value) {
		proxyEnabled = value;
		// the old value is always reported as the opposite so the event is always fired
		propertyChangeSupport.firePropertyChange("proxyEnabled", !value, value);
	}

	/**
	 * True only when the Apple Application singleton can be obtained; the factory also treats
	 * anything thrown here as unavailable.
	 */
	public final boolean isAvailable() {
		if (Application.getApplication() != null)
			return true;
		
		return false;
	}
	
	/**
	 * Installs About, Preferences, Quit and open-file handlers bound to frame on the Application
	 * singleton, so it expects isAvailable to hold.
	 */
	public final void installHandlers(final CharlesFrame frame) {
		final Application application = Application.getApplication();
		
		// configure handlers
		application.setAboutHandler(new AboutEventHandler(this, frame));
		application.setPreferencesHandler(new PreferencesEventHandler(this, frame));
		application.setQuitHandler(new QuitEventHandler(this, frame));
		application.setOpenFileHandler(new OpenFilesEventHandler(this));
	}

	/**
	 * Exit code 0 means the helper is ready. Exit code 1 means it lacks privileges, and the user
	 * is asked whether to grant them. Any other code is logged. Every failure path returns false.
	 */
	private boolean testProxyHelper() {
		try {
			final String[] command = new String[] { helperPath, "--test" };
			final Process process = Runtime.getRuntime().exec(command);
			(new StreamForwarder(process.getInputStream(), new NullOutputStream())).start();
			(new StreamForwarder(process.getErrorStream(), new NullOutputStream())).start();
			// Both output streams are drained on their own threads so the helper cannot block on a
			// full pipe before waitFor returns.
			final int result = process.waitFor();
			process.destroy();
			if (result == 1) {
				final int response = ExtendedJOptionPane.showOptionDialog(ProxyManager.getFocusedFrame(),
						"Charles can automatically configure your Network Settings for use with Charles. This requires that you grant privileges to the Charles Proxy Settings application. You only need to do this once. Would you like to do this now?",
						"Automatic Mac OS X Proxy Configuration",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE,
						null,
						new String[] { "Grant Privileges", "Not Yet" },
						"Grant Privileges");
				// Choosing Grant Privileges returns true and lets enableProxies go on to run the
				// helper; declining returns false.
				if (response == JOptionPane.YES_OPTION) {
					return true;
				} else {
					// Declining also turns off the enable-at-startup setting if it is on, tells
					// the user where to turn it back on, and saves the configuration.
					if (CharlesContext.getInstance().getConfiguration().getProxyConfiguration().getMacOSXConfiguration().isEnableAtStartup()) {
						ExtendedJOptionPane.showMessageDialog(ProxyManager.getFocusedFrame(),
								"Automatic Mac OS X proxy configuration has now been turned off. You can turn this back on in the Proxy Menu -> Proxy Settings.",
								"Automatic Mac OS X Proxy Configuration",
								JOptionPane.INFORMATION_MESSAGE);
						CharlesContext.getInstance().getConfiguration().getProxyConfiguration().getMacOSXConfiguration().setEnableAtStartup(false);
						CharlesContext.getInstance().saveConfig();
					}
					return false;
				}
			}
			if (result == 0) {
				return true;
			} else {
				System.err.println("MacOSX.testProxyHelper failed: " + result);
			}
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final InterruptedException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Joins bypass hosts with single spaces into one argument, so ["localhost", "*.local"] becomes
	 * "localhost *.local", while null or empty gives "". Trimming the trailing space needs the
	 * list to be non-empty, as the check above guarantees.
	 */
	private static String joinArguments(final List list) {
		if (list == null || list.isEmpty())
			return "";
		final StringBuffer buffer = new StringBuffer();
		for (int i=0; i<list.size(); i++) {
			final String string = (String)list.get(i);
			buffer.append(string);
			buffer.append(' ');
		}
		// delete the last space
		buffer.setLength(buffer.length() - 1);
		return buffer.toString();
	}
	
	public final void enableProxies(final int httpPort, final int socksPort, final List proxyBypassHosts) {
		// The current settings are captured before the first enable after a restore, so later
		// enables never overwrite the original state that restore uses.
		if (!testProxyHelper()) {
			// When the helper is unusable, the state is still set to false and an event is fired,
			// so listeners see the failed attempt.
			setProxyEnabled(false);
			return;
		}
		
		if (savedProxies == null) {
			// If the snapshot cannot be taken, nothing is enabled and proxyEnabled is left as it
			// was, with no event.
			if (!saveProxies()) {
				return;
			}
		}
		try {
			// The bypass list travels as a single argument, even when it is empty.
			final String[] command = new String[] { helperPath, "--enable", "" + httpPort, "" + socksPort, joinArguments(proxyBypassHosts) };
			final Process process = Runtime.getRuntime().exec(command);
			(new StreamForwarder(process.getInputStream(), new NullOutputStream())).start();
			(new StreamForwarder(process.getErrorStream(), new NullOutputStream())).start();
			final int result = process.waitFor();
			process.destroy();
			// Only exit code 0 counts as enabled; any other code, an IOException or an
			// interruption sets the state to false.
			if (result == 0) {
				setProxyEnabled(true);
			} else {
				System.err.println("MacOSX.enableProxies failed: " + result);
				setProxyEnabled(false);
			}
		} catch (final IOException e) {
			e.printStackTrace();
			setProxyEnabled(false);
		} catch (final InterruptedException e) {
			e.printStackTrace();
			setProxyEnabled(false);
		}
	}
	
	/**
	 * Runs the helper with no arguments and keeps each line of its standard output. The snapshot
	 * replaces savedProxies only when the helper exits with 0.
	 */
	private boolean saveProxies() {
		try {
			final String[] command = new String[] { helperPath };
			final Process process = Runtime.getRuntime().exec(command);
			final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			// drain the error stream
			(new StreamForwarder(process.getErrorStream(), new NullOutputStream())).start();
			// we don't send anything to this process, we just receive the proxy settings
			final List listCopy = new ArrayList();
			// Standard output is read to end of stream before waitFor, so the helper does not
			// stall writing to a full pipe while this thread waits.
			String line = reader.readLine();
			while (line != null) {
				listCopy.add(line);
				line = reader.readLine();
			}
			reader.close();
			final int result = process.waitFor();
			process.destroy();
			if (result == 0) {
				savedProxies = listCopy;
				return true;
			}
			System.err.println("MacOSX.saveProxies failed: " + result);
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final InterruptedException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Feeds the snapshot lines back to the helper's --restore. On success both the enabled flag
	 * and the snapshot are cleared, so the next enable captures the settings afresh; on failure
	 * the snapshot is kept for another try.
	 */
	public final void restoreProxies() {
		if (savedProxies == null || !proxyEnabled)
			return;
		try {
			final String[] command = new String[] { helperPath, "--restore" };
			final Process process = Runtime.getRuntime().exec(command);
			(new StreamForwarder(process.getInputStream(), new NullOutputStream())).start();
			(new StreamForwarder(process.getErrorStream(), new NullOutputStream())).start();
			// send the location settings to the process
			final PrintWriter writer = new PrintWriter(new OutputStreamWriter(process.getOutputStream()));
			for (Iterator i = savedProxies.iterator(); i.hasNext();) {
				String line = (String)i.next();
				writer.println(line);
			}
			// Closing flushes the buffered lines and closes the helper's standard input before
			// waiting for it to exit.
			writer.close();
			final int result = process.waitFor();
			if (result != 0) {
				System.err.println("MacOSX.restoreProxies failed: " + result);
			} else {
				setProxyEnabled(false);
				savedProxies = null;
			}
			process.destroy();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * With the Quaqua look and feel, the toolbar UI delegate is swapped for a custom class; other
	 * look-and-feels leave it untouched.
	 */
	public final void lookAndFeelChanged(final String laf) {
		// fix the toolbar UI
		if (laf.equals("ch.randelshofer.quaqua.QuaquaLookAndFeel")) {
			UIManager.put("ToolBarUI", "com.xk72.charles.macosx.gui.MyQuaquaToolBarUI");
		}
	}
}
