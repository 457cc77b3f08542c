/*
 * Shows a component in a modal dialog owned by the parent's window or the main window, placed near
 * a given point or the parent's centre. When that spot's top-left corner lies outside the screen
 * inset by 50 pixels, the dialog tries each ancestor's centre in turn. Key bindings come from
 * AddRemoveTableHelper, which maps Escape, and Enter too for dialogs shown here, to the dialog's
 * "dispose" action.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.gui.CharlesFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public final class DialogUtils
{
   public static void showDialog(final Component panel, final Component parent, final Point location)
   {
      Window window;
      if (parent != null)
      {
         window = SwingUtilities.getWindowAncestor(parent);
      }
      else
      {
         window = CharlesFrame.getMainWindow();
      }
      Frame frame = null;

      // Any owner window that is not a Frame is dropped, so the dialog gets a null owner.
      if (window != null && window instanceof Frame)
      {
         frame = (Frame) window;
      }
      JDialog dialog = new JDialog(frame, true);
      dialog.getContentPane().setLayout(new BorderLayout());
      dialog.getContentPane().add(panel, BorderLayout.CENTER);
      // Packing must come before placement, which reads the dialog's width and height.
      dialog.pack();
      final JDialog finalDialog = dialog;
      dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      AddRemoveTableHelper.bindEscapeAndEnter(dialog);

      // Relative to parent when one is given, otherwise screen coordinates; with neither a
      // location nor a parent, no position is set.
      Point originPoint = location;
      if (originPoint == null && parent != null)
      {
         // center
         originPoint = new Point(parent.getWidth() / 2, parent.getHeight() / 2);
      }
      if (originPoint != null)
      {
         Point center = new Point(originPoint);
         if (parent != null)
         {
            SwingUtilities.convertPointToScreen(center, parent);
         }
         // Turns the centre point into the dialog's top-left corner.
         center.translate(-(dialog.getWidth() / 2), -(dialog.getHeight() / 2));
         Rectangle screenBounds = CharlesFrame.getScreenBounds();
         // walk up the parents until the dialog would be placed well inside the screen
         Component c = parent != null ? parent.getParent() : null;
         // Example: a 400x300 dialog wanted at screen 100,100 has top-left -100,-50. That lies
         // outside the 50,50 1820x980 box of a 1920x1080 screen, so the grandparent's centre is
         // tried next, and so on up the chain.
         while (!AddRemoveTableHelper.insetRectangle(screenBounds, 50, 50, 50, 50).contains(center) && c != null)
         {
            originPoint = new Point(c.getWidth() / 2, c.getHeight() / 2);
            SwingUtilities.convertPointToScreen(originPoint, c);
            center = originPoint;
            center.translate(-(dialog.getWidth() / 2), -(dialog.getHeight() / 2));
            c = c.getParent();
         }
         // If no candidate corner fits, the dialog keeps its default location.
         if (AddRemoveTableHelper.insetRectangle(screenBounds, 50, 50, 50, 50).contains(center))
         {
            dialog.setLocation(center);
         }
      }

      // Blocks here until the modal dialog closes.
      dialog.setVisible(true);
   }

   /**
    * Returns r shrunk by 50 on each side.
    */
   private static Rectangle insetRectangle(Rectangle r, int top, int left, int bottom, int right)
   {
      return new Rectangle(r.x + 50, r.y + 50, r.width - 50 - 50, r.height - 50 - 50);
   }

   public static void setDisposeOnClose(JDialog dialog)
   {
      dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
   }

   public static void bindDisposeKeys(KeyStroke[] keyStrokes, final JDialog dialog)
   {
      for (int i = 0; i < keyStrokes.length; i++)
      {
         KeyStroke keyStroke = keyStrokes[i];
         dialog.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, "dispose");
      }
      dialog.getRootPane().getActionMap().put("dispose", new DialogUtilsClosure(dialog));
   }

   private static void bindEscape(JDialog dialog)
   {
      AddRemoveTableHelper.bindDisposeKeys(new KeyStroke[] {KeyStroke.getKeyStroke("ESCAPE")}, dialog);
   }

   public static void bindEscapeAndEnter(JDialog dialog)
   {
      AddRemoveTableHelper.bindDisposeKeys(new KeyStroke[] {KeyStroke.getKeyStroke("ESCAPE"), KeyStroke.getKeyStroke("ENTER")}, dialog);
   }

}
