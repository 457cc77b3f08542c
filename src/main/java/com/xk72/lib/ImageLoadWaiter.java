/*
 * ImageObserver that records when an image has fully loaded, failed or been aborted, and wakes one
 * thread waiting on this object's monitor.
 */
package com.xk72.lib;

import java.awt.Image;
import java.awt.image.ImageObserver;

public final class ImageLoadWaiter implements ImageObserver {
   private boolean updated;

   public final synchronized boolean imageUpdate(Image image, int infoflags, int x, int y, int width, int height) {
      // keep waiting until the image is complete, failed or aborted
      if ((infoflags & (ImageObserver.ALLBITS | ImageObserver.ERROR | ImageObserver.ABORT)) == 0) {
         // Returning true asks the image producer for further updates.
         return true;
      }
      updated = true;
      notify();
      // Returning false tells the producer that no more updates are needed.
      return false;
   }

   public final boolean getUpdated() {
      return updated;
   }
}
