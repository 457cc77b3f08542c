/*
 * Pauses proxied HTTP messages that match configured breakpoints so the user can edit them. update
 * sorts the enabled breakpoints into a request list and a response list. The header callbacks
 * match each event against these lists, mark matches with an event attribute and ask for the body
 * to be buffered. The matching full-message callbacks copy the event into a new Transaction, wrap
 * it in a Breakpoint and hand it to the tool, then block the proxy thread until the GUI finishes
 * it. After that the edits are written back to the event on Execute, the event passes unchanged on
 * Cancel, and a ProxyException is thrown on Abort.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionEventCopier;
import com.xk72.charles.tools.CharlesToolFilter;
import com.xk72.net.CertificateMatcher;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyServer;
import com.xk72.proxy.ProxySettingsLookup;
import com.xk72.proxy.http.HttpFields;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

final class BreakpointsFilter
  extends ProxyAdapter
  implements CharlesToolFilter
{
  private final BreakpointsTool tool;
  /**
   * Attribute key that links a header callback to the body callback for the same event.
   */
  private static final String MARK_KEY = "Mark of the Breakpoint filter";
  private List requestBreakpoints;
  private List responseBreakpoints;

  public BreakpointsFilter(BreakpointsTool tool)
  {
    this.tool = tool;
  }

  public final void update(Configuration configuration)
  {
    BreakpointsTool$BreakpointsConfiguration config = (BreakpointsTool$BreakpointsConfiguration)configuration;

    // Both lists are rebuilt on each update. A breakpoint that is both request and response lands
    // in both lists.
    requestBreakpoints = new ArrayList();
    responseBreakpoints = new ArrayList();

    for (Iterator it = config.getBreakpoints().iterator(); it.hasNext();)
    {
      BreakpointsTool$BreakpointsConfiguration$Breakpoint breakpoint = (BreakpointsTool$BreakpointsConfiguration$Breakpoint)it.next();

      // Disabled entries and entries with no location never match.
      if (breakpoint.isEnabled() && breakpoint.getLocation() != null)
      {
        if (breakpoint.isRequest())
        {
          requestBreakpoints.add(breakpoint);
        }

        if (breakpoint.isResponse())
        {
          responseBreakpoints.add(breakpoint);
        }
      }
    }
  }

  public final int getOrder()
  {
    // One less than Integer.MAX_VALUE, which puts this filter next to the top of whatever ordering
    // the proxy applies.
    return Integer.MAX_VALUE - 1;
  }

  /**
   * Copies the edited transaction back into the live event. For request breakpoints it first
   * rebuilds the request line, then copies fields with TransactionEventCopier, and finally
   * replaces the buffered body.
   */
  private static void applyBreakpointEdits(Breakpoint breakpoint, ProxyEvent event)
  {
    Transaction transaction = breakpoint.getTransaction();
    byte[] body;

    if (breakpoint.getType() == 1)
    {
      boolean same = false;
      ProxyServer server;

      // same becomes true only when the server supports ProxySettingsLookup and matchesName
      // accepts the event's host and protocol.
      if ((server = (ProxyServer)event.getSource()) instanceof ProxySettingsLookup)
      {
        same = ((ProxySettingsLookup)server).matchesName(event.getHost(), event.getProtocol());
      }

      if (!same)
      {
        ((HttpFields)transaction.getRequestHeader()).setFirstLine(
            new StringBuffer()
                .append(transaction.getMethod())
                .append(" ")
                .append(transaction.getFile())
                .append(" ")
                .append(transaction.getProtocolVersion() != null ? transaction.getProtocolVersion() : "HTTP/1.1")
                .toString());
      }
      else
      {
        ((HttpFields)transaction.getRequestHeader()).setFirstLine(new StringBuffer()
            .append(event.getMethod())
            .append(" ").append(event.getProtocol())
            .append("://")
            .append(event.getHost())
            .append(event.getPort() != -1 ? (new StringBuffer().append(":").append(event.getPort()).toString()) : "")
            .append(event.getFile())
            .append(" ")
            .append(event.getProtocolVersion()).toString());
      }

      body = transaction.getRequestBody();
    }
    else
    {
      body = transaction.getResponseBody();
    }

    TransactionEventCopier.copyTransactionToEvent(transaction, event);

    // A null body becomes an empty buffer of length zero, so the event's buffer is always
    // replaced.
    if (body != null)
    {
      event.setReceivingBuffer(body);
      event.setReceivingBufferLength(body.length);
    }
    else
    {
      event.setReceivingBuffer(new byte[0]);
      event.setReceivingBufferLength(0);
    }
  }

  /**
   * findMatches narrows the list to entries whose location fits the event. An entry then counts if
   * its getScheme value is empty, or if it equals the HTTP method ignoring case, so "post" matches
   * POST. The first qualifying entry returns true.
   */
  private static boolean matchesBreakpoint(ProxyEvent event, List breakpoints)
  {
    Collection matches;

    if (!(matches = CertificateMatcher.findMatches(event.toLocation(), breakpoints)).isEmpty())
    {
      for (Iterator it = matches.iterator(); it.hasNext();)
      {
        BreakpointsTool$BreakpointsConfiguration$Breakpoint match = (BreakpointsTool$BreakpointsConfiguration$Breakpoint)it.next();

        if (match.getScheme() == null || match.getScheme().length() <= 0)
        {
          return true;
        }
        else
        {
          if (event.getMethod() != null && event.getMethod().equalsIgnoreCase(match.getScheme()))
          {
            return true;
          }
        }
      }
    }

    return false;
  }

  public final void receivedRequestHeader(ProxyEvent event)
  {
    // Marking the event and buffering the body here lets receivedRequest find the whole body in
    // the receiving buffer.
    if (matchesBreakpoint(event, requestBreakpoints))
    {
      markEvent(event);
      event.setBufferRequestBody();
    }
  }

  public final void receivedRequest(ProxyEvent event)
      throws ProxyException
  {
    if (isMarked(event))
    {
      // Removing the mark keeps isMarked true only between a header callback and its body
      // callback.
      unmarkEvent(event);

      Transaction transaction;

      TransactionEventCopier.copyEventToTransaction(transaction = new Transaction(), event);

      transaction.setRequestBody(event.getReceivingBuffer());

      Breakpoint breakpoint = new Breakpoint(transaction, 1);

      // The tool gets the breakpoint before this thread blocks, so the GUI can act on it.
      tool.addBreakpoint(breakpoint);

      // Blocks this proxy thread until Execute, Cancel or Abort calls finish.
      awaitBreakpoint(breakpoint);

      // Cancel leaves the event as it arrived, and Abort ends handling with a ProxyException.
      if (!breakpoint.isCancelled() && !breakpoint.isAborted())
      {
        applyBreakpointEdits(breakpoint, event);
      }
      else
      {
        if (breakpoint.isAborted())
        {
          throw new ProxyException("Request aborted by breakpoint");
        }
      }
    }
  }

  public final void receivedResponseHeader(ProxyEvent responseEvent)
  {
    if (matchesBreakpoint(responseEvent, responseBreakpoints))
    {
      markEvent(responseEvent);
      responseEvent.setBufferResponseBody();
      // The response body is also requested in decoded form for the editor.
      responseEvent.setWantResponseBodyDecoded();
    }
  }

  public final void receivedResponse(ProxyEvent responseEvent)
      throws ProxyException
  {
    if (isMarked(responseEvent))
    {
      unmarkEvent(responseEvent);

      Transaction transaction;

      TransactionEventCopier.copyEventToTransaction(transaction = new Transaction(), responseEvent);

      transaction.setResponseBody(responseEvent.getReceivingBuffer());

      // Type 2 marks a response breakpoint.
      Breakpoint breakpoint = new Breakpoint(transaction, 2);

      tool.addBreakpoint(breakpoint);

      awaitBreakpoint(breakpoint);

      if (!breakpoint.isCancelled() && !breakpoint.isAborted())
      {
        applyBreakpointEdits(breakpoint, responseEvent);
      }
      else
      {
        if (breakpoint.isAborted())
        {
          throw new ProxyException("Response aborted by breakpoint");
        }
      }
    }
  }

  /**
   * The loop guards against spurious wakeups. Interrupts are swallowed, so the thread keeps
   * waiting until finish is called.
   */
  private static void awaitBreakpoint(Breakpoint breakpoint)
  {
    synchronized (breakpoint)
    {
      while (!breakpoint.isFinished())
      {
        try
        {
          breakpoint.wait();
        }
        catch (InterruptedException e)
        {
          // ignore
        }
      }
    }
  }

  private static void markEvent(ProxyEvent event)
  {
    event.setAttribute(MARK_KEY, Boolean.TRUE);
  }

  private static void unmarkEvent(ProxyEvent event)
  {
    event.removeAttribute(MARK_KEY);
  }

  private static boolean isMarked(ProxyEvent event)
  {
    // An identity comparison works because markEvent stores that exact Boolean.TRUE constant.
    if (event.getAttribute(MARK_KEY) == Boolean.TRUE)
    {
      return true;
    }

    return false;
  }
}
