package com.xk72.charles.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * The shareware notice: a window that stays up for a while before the program carries on.
 */
public class SplashWindow extends JWindow {
	/** How long the notice stays up, in milliseconds; the same as the console notice. */
	static final int NOTICE_DELAY = 10123;

	public SplashWindow(Frame owner) {
		// The owner may be null, as it is from Main; setLocationRelativeTo then centres the window
		// on the screen.
		super(owner);
		JPanel panel = new JPanel(new BorderLayout(10, 10));
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(20, 30, 20, 30)));
		JLabel title = new JLabel("Web Debugging Proxy", SwingConstants.CENTER);
		// The title is bold and four points larger than the default label font.
		title.setFont(title.getFont().deriveFont(Font.BOLD, title.getFont().getSize2D() + 4));
		panel.add(title, BorderLayout.NORTH);
		panel.add(new JLabel("<html><center>This is an unregistered copy.<br>"
				+ "This program is shareware. If you continue using it you must pay the shareware fee.<br>"
				+ "Register from the Help menu.</center></html>", SwingConstants.CENTER), BorderLayout.CENTER);
		getContentPane().add(panel);
		// Packing comes before centring, so the centring uses the final size.
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * Shows the notice over the owner, then closes it and runs the task on the event thread.
	 */
	public static void show(Frame owner, final Runnable task) {
		final SplashWindow window = new SplashWindow(owner);
		window.setVisible(true);
		// A Swing Timer fires on the event thread, so dispose and task both run there. With
		// setRepeats(false) it fires only once.
		Timer timer = new Timer(NOTICE_DELAY, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				window.dispose();
				task.run();
			}
		});
		timer.setRepeats(false);
		timer.start();
	}
}
