/*
 * Proxy listener that copies the received response bytes into an event attribute under
 * ValidatorRunner.RESPONSE_BODY_KEY, where the runner reads them back.
 */
package com.xk72.charles.validator;

import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

final class ResponseBodyCapturer extends ProxyAdapter
{
   private ValidatorRunner owner;

   ResponseBodyCapturer(ValidatorRunner runner)
   {
   }

   public final void receivedResponse(ProxyEvent event)
   {
      byte[] tempBuffer = event.getReceivingBuffer();
      int tempCount = event.getReceivingBufferLength();
      // Copies only getReceivingBufferLength bytes, since the receiving buffer can hold more than
      // the valid data.
      byte[] response = new byte[tempCount];
      System.arraycopy(tempBuffer, 0, response, 0, tempCount);
      event.setAttribute(ValidatorRunner.RESPONSE_BODY_KEY, response);
   }
}
