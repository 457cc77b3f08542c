/*
 * Checks the session tree and its body buffer. Session.addTransaction files each transaction under
 * a Host for its scheme, name and port and a Path for its directory, and links a transaction to
 * the page named in its Referer. Descendant listeners are told of added nodes on another thread.
 * The tree must survive Java serialization and still reuse an existing host afterwards. BodyBuffer
 * collects appended chunks into one array until released.
 */
package com.xk72.charles.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.xk72.proxy.Fields;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SessionModelTest {
   /**
    * Builds a transaction with the actual port fixed at 80, an optional Referer and the given
    * response Content-Type.
    */
   private static Transaction transaction(String url, String referer, String contentType) throws Exception {
      Transaction t = new Transaction();
      t.setURL(new URL(url));
      t.setActualPort(80);
      Fields request = new Fields();
      if (referer != null) {
         request.setField("Referer", referer);
      }
      t.setRequestHeader(request);
      Fields response = new Fields();
      response.setField("Content-Type", contentType);
      t.setResponseHeader(response);
      return t;
   }

   @Test
   public void transactionsGroupUnderHostAndPathAndReferer() throws Exception {
      Session session = new Session();
      final List added = new ArrayList();
      final CountDownLatch latch = new CountDownLatch(3);
      // The listener is registered before any transaction is added, so none of the three add
      // events is missed.
      session.addModelDescendantListener(new ModelNodeListener() {
         public void onNodeAdded(ModelEvent e) {
            added.add(e.getSubject());
            latch.countDown();
         }

         public void onNodeRemoved(ModelEvent e) {
         }

         public void onNodeChanged(ModelEvent e) {
         }
      });

      Transaction page = transaction("http://example.com/a/index.html", null, "text/html");
      Transaction image = transaction("http://example.com/a/logo.png", "http://example.com/a/index.html", "image/png");
      session.addTransaction(page);
      session.addTransaction(image);

      // Both transactions share one host and one directory, so index 0 reaches the only child at
      // each level.
      Host host = (Host) session.getChildren().get(0);
      assertEquals("http://example.com", host.toString());
      // The string form leaves out the default port, but the location names port 80 explicitly.
      assertEquals("http://example.com:80", host.toLocation().toString());
      Path a = (Path) host.getChildren().get(0);
      assertEquals("/a/", a.getFullPathName());
      assertSame(host, a.getHost());
      assertEquals(2, a.size());
      // The image's Referer names the page, so the image is recorded among the page's referees.
      assertEquals(1, page.getReferees().size());
      assertSame(image, page.getReferees().get(0));
      assertEquals("http://example.com:80/a/*", a.toLocation().toString());

      // descendant listeners hear of the path and both transactions, on the dispatch thread
      assertTrue(latch.await(5, TimeUnit.SECONDS));
      assertTrue(added.contains(page) && added.contains(image));

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      new ObjectOutputStream(out).writeObject(session);
      Session copy = (Session) new ObjectInputStream(new ByteArrayInputStream(out.toByteArray())).readObject();
      Host copiedHost = (Host) copy.getChildren().get(0);
      assertEquals("example.com", copiedHost.getHostName());
      copy.addTransaction(transaction("http://example.com/b", null, "text/plain"));
      // A new transaction on the same host after deserialization joins the existing Host instead
      // of adding a second one.
      assertEquals("an existing host is reused after reading back", 1, copy.size());

      page.remove();
      // Removing one transaction leaves the other under the same path, taking the count from 2 to
      // 1.
      assertEquals(1, a.size());
   }

   @Test
   public void bodyBufferCollectsChunks() {
      BodyBuffer buffer = new BodyBuffer();
      byte[] chunk = new byte[1500];
      chunk[0] = 7;
      // append takes only the first n bytes of the array: 1000 then 1500 give 2500 bytes in total.
      buffer.append(chunk, 1000);
      buffer.append(chunk, 1500);
      buffer.finish();
      assertTrue(buffer.hasContent());
      assertEquals(2500, buffer.getBytes().length);
      // Index 1000 is the first byte of the second append, so it holds chunk[0], which is 7,
      // showing that chunks are joined in order.
      assertEquals(7, buffer.getContent()[1000]);
      buffer.release();
      // After release the buffer reports no data.
      assertTrue(!buffer.hasData());
   }
}
