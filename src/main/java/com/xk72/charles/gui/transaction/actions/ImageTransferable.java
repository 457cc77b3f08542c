/*
 * Wraps raw image bytes as a clipboard or drag transfer that offers only the standard image
 * flavor. Each call to getTransferData decodes the bytes again through the default toolkit. It
 * then blocks for up to ten seconds until the image reports it has loaded, so the receiver
 * normally gets a prepared Image rather than one still decoding.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.lib.ImageLoadWaiter;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

final class ImageTransferable implements Transferable {
  private byte[] imageData;

  public ImageTransferable(byte[] imageData) {
    this.imageData = imageData;
  }

  /**
   * The flavor argument is not consulted; the decoded image is returned whatever flavor is asked
   * for.
   */
  public final Object getTransferData(DataFlavor flavor) {
    Image image = Toolkit.getDefaultToolkit().createImage(imageData);
    ImageLoadWaiter imageObserver = new ImageLoadWaiter();
    // Wait up to ten seconds for the image to finish loading
    if (!Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, imageObserver)) {
      synchronized (imageObserver) {
        if (!imageObserver.getUpdated()) {
          try {
            // A timeout or an interrupt just ends the wait, and the image is returned in whatever
            // state it has reached.
            imageObserver.wait(10000);
          } catch (InterruptedException ie) {
          }
        }
      }
    }
    return image;
  }

  public final DataFlavor[] getTransferDataFlavors() {
    DataFlavor[] flavors = new DataFlavor[1];
    flavors[0] = DataFlavor.imageFlavor;
    return flavors;
  }

  public final boolean isDataFlavorSupported(DataFlavor flavor) {
    return flavor.equals(DataFlavor.imageFlavor);
  }
}
