/*
 * Menu action that writes the decoded response bodies of selected captured transactions into a
 * directory the user picks, laid out as a host and path tree. actionPerformed first finds the
 * nearest ancestor shared by all selected nodes. It then gathers qualifying transactions
 * depth-first through collectTransactions and maps each one to a relative path that buildFilePath
 * builds downward from that ancestor. A single user choice settles every clash between
 * transactions that map to the same file, files already on disk trigger a replace prompt, and the
 * writing runs under a cancellable progress monitor.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.lib.FileChooserFactory;
import com.xk72.charles.gui.lib.IconCache;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.tools.MirrorTool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

public class SaveTransactionsAction extends AbstractAction {
  /**
   * Selection to save; a null or empty array makes the action do nothing.
   */
  private ModelNode[] nodes;

  /**
   * Answer to the duplicate-responses prompt. It is asked at most once per save, and
   * STATE_UNDECIDED means it has not been asked yet.
   */
  private static final int STATE_UNDECIDED = 0;
  private static final int STATE_SAVE_LAST = 1;
  private static final int STATE_SAVE_FIRST = 2;
  private static final int STATE_SAVE_ALL = 3;

  public SaveTransactionsAction(ModelNode node) {
    this(new ModelNode[]{node});
  }

  public SaveTransactionsAction(ModelNode[] nodes) {
    super("Save All...", IconCache.loadIcon("SaveAll", "menu"));
    this.nodes = nodes;
  }

  public void actionPerformed(ActionEvent e) {
    if (nodes == null || nodes.length <= 0)  {
      return;
    }

    // Find the nearest ancestor of the first node that also contains all other nodes
    ModelNode commonParent = nodes[0].getParent();
    // If no ancestor contains every node, the loop ends with commonParent null, and buildFilePath
    // then walks each transaction all the way up to its root.
    while (commonParent != null) {
      boolean isUnder = true;
      for (int i = 1; i < nodes.length; i++) {
        ModelNode node = nodes[i];
        if (!isUnder(commonParent, node)) {
          isUnder = false;
          break;
        }
      }
      if (isUnder) {
        break;
      }
      commonParent = commonParent.getParent();
    }

    List txs = new ArrayList();
    // Records nodes already walked, so a node selected both directly and through a selected parent
    // adds its transactions only once.
    Map visited = new HashMap();
    for (int i = 0; i < nodes.length; i++) {
      collectTransactions(txs, visited, nodes[i]);
    }

    try {
      JFileChooser chooser = FileChooserFactory.getFileChooser();
      chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      chooser.setDialogTitle("Select a directory to save into");
      chooser.setApproveButtonText("Select");
      int returnVal = chooser.showOpenDialog((Component)e.getSource());
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        File dir = chooser.getSelectedFile();
        if (!dir.isDirectory()) {
          ExtendedJOptionPane.showMessageDialog((Component)e.getSource(), "Invalid directory selected. Please select a directory to save into.", "Save All", JOptionPane.ERROR_MESSAGE);
          return;
        }
        File file;
        List filesToSave = new ArrayList();
        Map fileToTxs = new HashMap();
        int state = STATE_UNDECIDED;
        for (Iterator i = txs.iterator(); i.hasNext(); ) {
          Transaction tx = (Transaction)i.next();
          // Example: with a Host as the common parent, a transaction named logo.png under path img
          // maps to img/logo.png inside dir, before MirrorTool escaping.
          String filePath = buildFilePath(commonParent, tx);
          file = new File(dir, filePath);
          // Transactions with no decoded body are skipped entirely, so they neither claim a file
          // name nor trigger the duplicate prompt.
          if (tx.getDecodedResponseBody() != null) {
            // Two transactions clash when their built paths give equal File keys.
            if (!fileToTxs.containsKey(file)) {
              filesToSave.add(file);
              fileToTxs.put(file, tx);
            } else {
              if (state == STATE_UNDECIDED) {
                // The options map to indices 0 to 3. Cancel or closing the dialog returns
                // something other than 0, 1 or 2 and abandons the whole save before anything is
                // written.
                int result = ExtendedJOptionPane.showOptionDialog((Component)e.getSource(), "Multiple responses for the same file exist." + "\"" + file.getAbsolutePath() + "\" already exists.", "Duplicate Responses", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[] {"Save Last", "Save First", "Save All", "Cancel"}, "Save Last");
                if (result == 0) {
                  state = STATE_SAVE_LAST;
                } else if (result == 1) {
                  state = STATE_SAVE_FIRST;
                } else if (result == 2) {
                  state = STATE_SAVE_ALL;
                } else {
                  return;
                }
              }
              switch (state) {
                case STATE_SAVE_LAST:
                  // Save Last: the later transaction replaces the mapping, and the file stays
                  // listed only once in filesToSave.
                  fileToTxs.put(file, tx);
                  break;
                case STATE_SAVE_FIRST:
                  // Save First: the earlier mapping is kept and this transaction is dropped.
                  break;
                case STATE_SAVE_ALL:
                  // Append a number to the name until it no longer clashes
                  String name = file.getName();
                  String suffix;
                  int dot = name.lastIndexOf('.');
                  if (dot != -1) {
                    suffix = name.substring(dot);
                    name = name.substring(0, dot);
                  } else {
                    suffix ="";
                  }
                  // Example: a clash on a.html tries a1.html, then a2.html, and so on. Each
                  // candidate is checked only against fileToTxs, not against files on disk.
                  int count = 1;
                  while (fileToTxs.containsKey(file)) {
                    file = new File(file.getParentFile(), name + count + suffix);
                    count++;
                  }
                  filesToSave.add(file);
                  fileToTxs.put(file, tx);
                  break;
              }
            }
          }
        }

        int numFiles = 0;
        int numFilesSaved = 0;
        boolean replaceAll = false;
        // Progress runs from 0 to the number of distinct files. Once the user cancels the monitor,
        // the loop stops before the next file.
        ProgressMonitor progressMonitor = new ProgressMonitor((Component)e.getSource(), "Saving files...", "", 0, filesToSave.size());
        try {
          FileOutputStream out;
          for (Iterator i = filesToSave.iterator(); i.hasNext() && !progressMonitor.isCanceled(); ) {
            file = (File)i.next();
            Transaction tx = (Transaction)fileToTxs.get(file);
            numFiles++;
            progressMonitor.setProgress(numFiles);
            progressMonitor.setNote(tx.getFileName());
            // After Replace All, existing files are overwritten with no further prompts; Replace
            // (index 1) overwrites only this file.
            if (!replaceAll && file.exists()) {
              int result = ExtendedJOptionPane.showOptionDialog((Component)e.getSource(), "A file named \"" + file.getAbsolutePath() + "\" already exists.", "Replace Existing File", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[] {"Replace All", "Replace", "Skip", "Cancel"}, "Replace All");
              if (result == 0) {
                replaceAll = true;
              } else if (result == 2) {
                continue;
              } else if (result == 3 || result == JOptionPane.CLOSED_OPTION) {
                break;
              }
            }
            byte[] bytes = tx.getDecodedResponseBody();
            // Creates any missing host and path directories under the chosen directory before the
            // file is opened.
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            out.write(bytes);
            out.flush();
            out.close();
            numFilesSaved++;
          }
        } finally {
          // Closing the monitor in finally dismisses the progress dialog even when a write throws.
          progressMonitor.close();
        }

        // This message also appears when every file was skipped or the user stopped before the
        // first write.
        if (numFilesSaved == 0) {
          ExtendedJOptionPane.showMessageDialog((Component)e.getSource(), "No responses were found to save.", "Save All", JOptionPane.ERROR_MESSAGE);
        }
      }
    } catch (IOException ex) {
      // An IOException during writing stops the remaining files and shows the exception to the
      // user.
      ExtendedJOptionPane.showMessageDialog((Component)e.getSource(), ex, "Save All", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Depth-first walk in which Path nodes recurse into their children. A Transaction is kept only
   * when its status is 80 and its response status is in the 2xx range. Other node types add
   * nothing and are not descended into.
   */
  private static void collectTransactions(List txs, Map visited, ModelNode node) {
    if (!visited.containsKey(node)) {
      visited.put(node, Boolean.TRUE);
      if (node instanceof Path) {
        List children = ((Path)node).getChildren();
        for (Iterator i = children.iterator(); i.hasNext(); ) {
          ModelNode child = (ModelNode)i.next();
          collectTransactions(txs, visited, child);
        }
      } else if (node instanceof Transaction) {
        Transaction tx = (Transaction)node;
        if (tx.getStatus() == 80 && (tx.getResponseStatus() / 100) == 2) {
          txs.add(tx);
        }
      }
    }
  }

  /**
   * Builds the relative path by walking up from the transaction to commonParent and prepending
   * each level. Example: host h on port 8080, path a and file b.js give h_8080/a/b.js before
   * escaping; a port of -1 adds no suffix.
   */
  private static String buildFilePath(ModelNode commonParent, ModelNode node) {
    StringBuffer path = new StringBuffer();
    while (node != commonParent) {
      if (node instanceof Transaction) {
        Transaction tx = (Transaction)node;
        String name = tx.getFileName();
        // An empty file name is saved as index.html.
        if (name.length() == 0) {
          name = "index.html";
        }
        name = MirrorTool.escapePathName(name, false);
        // Caps the escaped name at 200 characters, so an extension beyond that point is cut off.
        if (name.length() > 200) {
          name = name.substring(0, 200);
        }
        path.insert(0, name);
      } else if (node instanceof Host) {
        Host host = (Host)node;
        path.insert(0, MirrorTool.escapePathName(host.getHostName() + (host.getPort() != -1 ? "_" + host.getPort() : "") + "/", true));
      } else if (node instanceof Path) {
        Path dir = (Path)node;
        path.insert(0, MirrorTool.escapePathName(dir.getPathName() + "/", true));
      }
      node = node.getParent();
    }
    return path.toString();
  }

  /**
   * Returns true when parent is the node itself or any of its ancestors. Walking past the root
   * yields null, which gives false.
   */
  private static boolean isUnder(ModelNode parent, ModelNode node) {
    while (node != parent && node != null) {
      node = node.getParent();
    }
    return node != null;
  }
}
