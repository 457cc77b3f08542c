/*
 * Edits a transaction's header block as plain text. computeResult remembers the transaction and
 * flags and fills the text area with the headers, with newlines normalized. save depends on that
 * earlier call: it parses the text back into HttpFields and installs the result as the request or
 * response header, according to bit 1 of flags. On the request side the first line is left out of
 * the editable text and added back from the current headers on save.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.ScrollControlledTextArea;
import com.xk72.charles.gui.lib.TextAreaUtils;
import com.xk72.charles.gui.transaction.viewers.lib.AsyncTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.Fields$ParseException;
import com.xk72.proxy.http.HttpFields;
import com.xk72.util.StringUtils;

import javax.swing.JTextArea;

/**
 * Allows editing the headers of a particular request/response.
 */
public final class HeadersEditor extends AsyncTransactionViewer
{
  private JTextArea textArea;
  private Transaction transaction;
  private int flags;

  public HeadersEditor()
  {
    this.textArea = new ScrollControlledTextArea();
    this.textArea.setEditable(true);
    TextAreaUtils.configureTextArea(textArea);
  }

  public String getTitle()
  {
    return "Headers";
  }

  public int getOrder()
  {
    return 4;
  }

  public ViewerResult computeResult(Transaction transaction, int flags)
  {
    // Kept for save, which writes back to this transaction with these flags. clearView drops the
    // transaction, so a later save changes nothing and returns true.
    this.transaction = transaction;
    this.flags = flags;
    Fields fields;
    if ((fields = getHeaders(transaction, flags)) != null)
    {
      String s = fields.toString();
      s = StringUtils.normalizeNewlines(s);
      int i;
      // the request's first line is not offered for editing
      if ((flags & 1) != 0)
      {
        // With no newline, the block is only a first line, and that line stays in the text.
        if ((i = s.indexOf('\n')) != -1)
          s = s.substring(i + 1);
      }
      textArea.setText(s);
      return new ViewerResult(textArea);
    }
    // Without headers the area is emptied, so text from the previous transaction is not left
    // showing.
    textArea.setText("");
    return new ViewerResult(textArea);
  }

  public void clearView()
  {
    super.clearView();
    transaction = null;
  }

  public boolean isApplicable(Transaction transaction, int flags)
  {
    return true;
  }

  public int getPreferredWidth()
  {
    return 200;
  }

  public boolean save()
  {
    if (!super.save())
      return false;

    if (transaction != null)
    {
      Fields fields;
      if ((fields = getHeaders(transaction, flags)) != null)
      {
        // Only HTTP headers can be rebuilt here. Any other Fields type throws
        // IllegalStateException instead of being saved.
        if (!(fields instanceof HttpFields))
          throw new IllegalStateException("HeadersEditor only supports HttpFields");

        try
        {
          if ((flags & 1) != 0)
          {
            // The first line comes from the current headers, so this editor cannot change it. For
            // example, "GET / HTTP/1.1" plus the edited text "Host: a" is parsed as a two-line
            // block.
            String s = ((HttpFields) fields).getFirstLine() + "\n" + textArea.getText();
            if (s.trim().length() > 0)
              fields = HttpFields.parse(s);
            else
              fields = new HttpFields();
            transaction.setRequestHeader((HttpFields) fields);
          }
          else
          {
            String s = textArea.getText();
            // Blank text installs an empty HttpFields instead of being parsed.
            if (s.trim().length() > 0)
              fields = HttpFields.parse(s);
            else
              fields = new HttpFields();
            transaction.setResponseHeader((HttpFields) fields);
          }
        }
        catch (Fields$ParseException e)
        {
          // On a parse failure the error is reported and save returns false before any setter
          // runs, so the headers stay as they were.
          CharlesContext.getInstance().error("Failed to parser headers: " + e.getMessage());
          return false;
        }
      }
    }
    return true;
  }
}
