/*
 * Edits a whole request or response as one text: the header block followed by the decoded body.
 * computeResult remembers the transaction and flags and fills the text area. save depends on that
 * call: it splits the text at its first blank line and parses the header part. For a request it
 * also updates method, file, protocol version, host and port from the first line and the Host
 * header, then stores the headers and the re-encoded body. Any header parse failure is reported
 * and save returns false before the transaction is touched.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.lib.ScrollControlledTextArea;
import com.xk72.charles.gui.lib.TextAreaUtils;
import com.xk72.charles.gui.transaction.viewers.lib.AsyncTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.Fields$ParseException;
import com.xk72.proxy.http.HttpFields;
import com.xk72.util.StringUtils;

import java.awt.event.MouseListener;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JTextArea;

public final class RawEditor extends AsyncTransactionViewer
{
  private JTextArea textArea;
  private Transaction transaction;
  private int flags;

  public RawEditor()
  {
    textArea = new ScrollControlledTextArea();
    textArea.setEditable(true);
    TextAreaUtils.configureTextArea(textArea);
  }

  public String getTitle()
  {
    return "Raw";
  }

  public boolean isApplicable(Transaction transaction, int flags)
  {
    return true;
  }

  public ViewerResult computeResult(Transaction transaction, int flags)
  {
    // Kept for save, which writes to this transaction with these flags.
    this.transaction = transaction;
    this.flags = flags;
    String headerText;
    Fields fields;
    if ((fields = getHeaders(transaction, flags)) != null)
    {
      headerText = fields.toString();
      // Newlines are normalized so that "\r\n" line ends do not stop save from finding the "\n\n"
      // after the headers.
      headerText = StringUtils.normalizeNewlines(headerText);
    }
    else
      headerText = "";
    String bodyText;
    byte[] bodyBytes;
    // The body is decoded with the headers' charset. fields is passed on as it is, and may be null
    // when there are no headers.
    if ((bodyBytes = getBodyBytes(transaction, flags)) != null)
      bodyText = ContentTypes.decodeText(fields, bodyBytes);
    else
      bodyText = "";
    UserInterfaceConfiguration uiConfiguration = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();
    textArea.setLineWrap(uiConfiguration.isLineWrap());
    // Header and body are joined with no separator added. save splits at the first "\n\n", so the
    // body is found only if a blank line lies between them.
    textArea.setText(headerText + bodyText);
    return new ViewerResult(textArea);
  }

  public void addScrollListener(MouseListener listener)
  {
    textArea.addMouseListener(listener);
  }

  public int getPreferredWidth()
  {
    return 0;
  }

  public boolean save()
  {
    if (!super.save())
      return false;

    if (transaction != null)
    {
      String string;
      int i;
      String headerText;
      String body;
      // For example, "GET / HTTP/1.1\nHost: a\n\nbody" splits into the header part "GET /
      // HTTP/1.1\nHost: a" and the body "body". Text with no blank line is treated entirely as
      // body, with an empty header part.
      if ((i = (string = textArea.getText()).indexOf("\n\n")) != -1)
      {
        headerText = string.substring(0, i);
        body = string.substring(i + 2);
      }
      else
      {
        headerText = "";
        body = string;
      }

      Fields fields;
      if ((fields = getHeaders(transaction, flags)) != null)
      {
        if (!(fields instanceof HttpFields))
          throw new IllegalStateException("HeadersEditor only supports HttpFields");
        try
        {
          if (headerText.trim().length() > 0)
          {
            fields = HttpFields.parse(headerText);
            // When the parsed header part has no first line, the whole text, headers included, is
            // used as the body, while the parsed fields are still stored.
            if (((HttpFields) fields).getFirstLine() == null)
              body = string;
          }
          else
            fields = new HttpFields();
          // request side: the first line carries method, file and protocol version
          if ((flags & 1) != 0)
          {
            String firstLine;
            if ((firstLine = ((HttpFields) fields).getFirstLine()) == null)
              throw new NoSuchElementException("Invalid first line");
            // StringTokenizer splits on whitespace. Fewer than three tokens throws
            // NoSuchElementException (for example, "GET /" has no version), and any tokens after
            // the third are ignored.
            StringTokenizer tokenizer = new StringTokenizer(firstLine);
            String method = tokenizer.nextToken();
            String file = tokenizer.nextToken();
            String version = tokenizer.nextToken();

            String host;
            int colon;
            // -1 stands for no port. URLEditor uses the same value and shows it as an empty cell.
            int port = -1;
            if ((host = fields.get("Host")) != null)
            {
              // The last colon outside any IPv6 brackets separates the port, so "host:8080" gives
              // port 8080; a Host header without such a colon clears the port to -1.
              if ((colon = host.lastIndexOf(':')) > host.lastIndexOf(']'))
              {
                // Text after the colon that is not a number throws NumberFormatException, which
                // is reported as a parse failure below before the transaction is changed.
                port = Integer.parseInt(host.substring(colon + 1));
                host = host.substring(0, colon);
              }
            }

            // These setters run only after every parse has succeeded, so a failure never leaves
            // the transaction partly updated.
            transaction.setMethod(method);
            transaction.setFile(file);
            transaction.setProtocolVersion(version);
            // Without a Host header the transaction keeps its current host and port.
            if (host != null)
            {
              transaction.setHost(host);
              transaction.setPort(port);
            }

            transaction.setRequestHeader(fields);
          }
          else
            transaction.setResponseHeader(fields);
        }
        catch (Fields$ParseException e)
        {
          CharlesContext.getInstance().error("Failed to parser headers: " + e.getMessage());
          return false;
        }
        catch (NoSuchElementException e)
        {
          CharlesContext.getInstance().error("Failed to parser headers: " + e.getMessage());
          return false;
        }
        catch (NumberFormatException e)
        {
          CharlesContext.getInstance().error("Failed to parser headers: " + e.getMessage());
          return false;
        }
      }
      // Stays null when the body text is empty, so setBody is then given null.
      byte[] encodedBytes = null;
      if (body.length() > 0)
      {
        // The charset is detected from the newly parsed fields and the body bytes stored before
        // this save, so the text is re-encoded the way the old body was. With no fields or no old
        // body, null is passed to encodeString.
        byte[] bodyBytes = getBodyBytes(transaction, flags);
        String charSet;
        if (fields != null && bodyBytes != null)
          charSet = ContentTypes.detectCharset(fields, bodyBytes);
        else
          charSet = null;
        encodedBytes = ContentTypes.encodeString(charSet, body);
      }
      setBody(transaction, flags, encodedBytes);
    }
    return true;
  }
}
