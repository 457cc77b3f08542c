/*
 * Sends captured HTML, feed and CSS responses to the W3C online validators and records each
 * outcome on a ValidatorTransaction node. The constructor collects validatable transactions from
 * the selected nodes, wraps each with its type and sorts them by start time. startValidation
 * builds a ValidatorSession and its frame, then runs this object on a background thread. run takes
 * one transaction at a time: it optionally re-fetches the source, posts the decoded body to the
 * matching validator, and reads validity, counts and messages from the reply. prepareEvent
 * attaches ResponseBodyCapturer, which stores each reply body under RESPONSE_BODY_KEY for run to
 * read.
 */
package com.xk72.charles.validator;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.lib.AbstractBodyBuilder;
import com.xk72.charles.lib.FormBodyBuilder;
import com.xk72.charles.lib.multipart.MultipartBodyBuilder;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.StartTimeComparator;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionEventCopier;
import com.xk72.charles.repeat.BaseRepeater;
import com.xk72.charles.validator.gui.ValidatorSessionFrame;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyServer;
import com.xk72.proxy.http.HttpFields;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ValidatorRunner extends BaseRepeater implements Runnable
{
   private static final String MARKUP_URL = "http://validator.w3.org/check";
   private static final String FEED_URL = "http://validator.w3.org/feed/check.cgi";
   private static final String CSS_URL = "http://jigsaw.w3.org/css-validator/validator";
   private static final long SLEEP_MILLIS = 1000L;
   /**
    * Attribute key written by ResponseBodyCapturer and read by run; the static block derives it
    * from this class's name.
    */
   static final String RESPONSE_BODY_KEY;
   /**
    * ValidatorTransaction wrappers in start-time order, filled once by the constructor and
    * iterated by both startValidation and run.
    */
   private List transactions;
   private ValidatorSession session;
   private ValidatorSessionFrame sessionFrame;
   /**
    * When true, run repeats each original request to get a fresh body instead of using the
    * captured one; it defaults to false and is set through enableFetchSource.
    */
   private boolean fetchSource;
   private static Class selfClass;

   /**
    * Markup, feed and CSS wrappers are appended in that order, but the final sort interleaves them
    * by start time. Collections.sort is stable, so transactions with equal start times keep markup
    * before feed before CSS.
    */
   public ValidatorRunner(ModelNode[] root)
   {
      ValidatableResponseCollector collector  = new ValidatableResponseCollector();
      collector.collect(root);
      this.transactions = new ArrayList();
      this.addTransactions(collector.getMarkupTransactions(), "markup");
      this.addTransactions(collector.getFeedTransactions(), "feed");
      this.addTransactions(collector.getCssTransactions(), "css");
      Collections.sort(this.transactions, new StartTimeComparator());
   }

   private void addTransactions(List transactionsNodes, String type)
   {
      Iterator it = transactionsNodes.iterator();

      while(it.hasNext())
      {
         Transaction trans = (Transaction)it.next();
         ValidatorTransaction info = new ValidatorTransaction(trans, type);
         this.transactions.add(info);
      }

   }

   /**
    * With no candidates, only an error is reported and no session, frame or thread is created.
    * Otherwise the frame is registered before the thread starts, because run consults sessionFrame
    * on every pass.
    */
   public final void startValidation()
   {
      if (!this.transactions.isEmpty())
      {
         this.session = new ValidatorSession();
         Iterator it = this.transactions.iterator();

         while(it.hasNext())
         {
            ValidatorTransaction trans = (ValidatorTransaction)it.next();
            this.session.addValidatorTransaction(trans);
         }

         this.sessionFrame = new ValidatorSessionFrame(this.session);
         CharlesFrame.getInstance().addFrame(this.sessionFrame);
         Thread runner = new Thread(this, "Validator");
         runner.start();
      }
      else
      {
         CharlesContext.getInstance().error("The selection did not contain any responses that are able to be validated.");
      }

   }

   /**
    * Sets the DONT_RECORD attribute and asks for the response body to be buffered. It then adds a
    * new ResponseBodyCapturer to the proxy so the buffered bytes end up in the event under
    * RESPONSE_BODY_KEY.
    */
   protected final void prepareEvent(Transaction trans, ProxyServer proxy, ProxyEvent event)
   {
      super.prepareEvent(trans, proxy, event);
      event.setAttribute("com.xk72.charles.ProxyManager.DONT_RECORD", Boolean.TRUE);
      event.setBufferResponseBody();
      proxy.addListener(new ResponseBodyCapturer(this));
   }

   public final void run()
   {
      int completed = 0;
      this.transactions.size();
      Iterator it = this.transactions.iterator();

      while(it.hasNext())
      {
         ValidatorTransaction trans = (ValidatorTransaction)it.next();
         // Closing the session frame stops the loop before the next transaction starts; a request
         // already in flight runs to completion.
         if (this.sessionFrame.isClosed())
         {
            break;
         }

         // Wrappers without a parent are skipped: they are neither marked complete nor counted.
         if (trans.getParent() == null)
         {
            continue;
         }

         // Waits one second between validator requests, but not before the first. Failures also
         // increment completed, so a failure still triggers the pause before the next request. An
         // interrupt just ends the wait early.
         if (completed > 0)
         {
            try
            {
               Thread.sleep(1000L);
            }
            catch (InterruptedException e)
            {
               ;
            }
         }

         String text;
         // Repeats the original request; if that fails, the wrapper is marked failed and complete
         // and the loop moves on without contacting the validator.
         if (this.isFetchSource())
         {
            Transaction original = trans.getSource();
            ProxyEvent sourceEvent;
            try
            {
               sourceEvent = this.repeatHttp(original, false);
            }
            catch (IOException e)
            {
               trans.setFailed(true);
               trans.setException(e);
               trans.setComplete(true);
               ++completed;
               this.sessionFrame.updateName();
               continue;
            }
            catch (ProxyException e)
            {
               trans.setFailed(true);
               trans.setException(e);
               trans.setComplete(true);
               ++completed;
               this.sessionFrame.updateName();
               continue;
            }

            // Rebuilds a Transaction from the repeated event, gives it the body captured under
            // RESPONSE_BODY_KEY, and makes it the wrapper's new source.
            Transaction source = new Transaction();
            TransactionEventCopier.copyEventToTransaction(source, sourceEvent);
            source.setResponseBody((byte[])sourceEvent.getAttribute(RESPONSE_BODY_KEY));
            text = source.getDecodedResponseBodyAsString();
            trans.setSource(source);
         }
         else
         {
            Transaction source = trans.getSource();
            text = source.getDecodedResponseBodyAsString();
         }

         URL url;
         AbstractBodyBuilder body;

         try
         {
            // Each type picks its endpoint, which the validator.markup.url, validator.feed.url or
            // validator.css.url system property can override. Markup and CSS are sent with a
            // MultipartBodyBuilder and feeds with a FormBodyBuilder. All three request soap12
            // output, and CSS also asks for the css3 profile.
            if (trans.getType().equals("markup"))
            {
               url = new URL(System.getProperty("validator.markup.url", MARKUP_URL));
               body = new MultipartBodyBuilder();
               body.setCharset("UTF-8");
               body.addParameter("fragment", text);
               body.addParameter("output", "soap12");
            }
            else if (trans.getType().equals("feed"))
            {
               url = new URL(System.getProperty("validator.feed.url", FEED_URL));
               body = new FormBodyBuilder();
               body.setCharset("UTF-8");
               body.addParameter("rawdata", text);
               body.addParameter("manual", "1");
               body.addParameter("output", "soap12");
            }
            else
            {
               if (!trans.getType().equals("css"))
               {
                  // An unknown type throws out of run and ends the background thread, rather than
                  // failing just this transaction.
                  throw new IllegalArgumentException("Invalid ValidatorTransaction type: " + trans.getType());
               }

               url = new URL(System.getProperty("validator.css.url", CSS_URL));
               body = new MultipartBodyBuilder();
               body.setCharset("UTF-8");
               body.addParameter("text", text);
               body.addParameter("output", "soap12");
               body.addParameter("profile", "css3");
            }
         }
         catch (MalformedURLException e)
         {
            // A system property that holds an unparseable URL likewise ends the thread, with
            // IllegalStateException.
            throw new IllegalStateException("Invalid validator URL", e);
         }

         HttpFields reqHeader = new HttpFields();
         reqHeader.setField("Content-Type", body.getContentType());

         byte[] requestBody;
         try
         {
            requestBody = body.getBody();
         }
         catch (IOException e)
         {
            trans.setFailed(true);
            trans.setException(e);
            trans.setComplete(true);
            ++completed;
            this.sessionFrame.updateName();
            continue;
         }

         // Content-Length is the byte length of the encoded body, e.g. "1532" for a 1532-byte
         // payload, and Host is taken from the chosen endpoint URL.
         reqHeader.setField("Content-Length", "" + requestBody.length);
         reqHeader.setField("Host", url.getHost());
         reqHeader.setField("User-Agent", "Charles/" + CharlesContext.getInstance().getVersionName());
         reqHeader.setField("Connection", "Close");
         // Builds a standalone HTTP/1.1 POST transaction and sends it through repeatHttp like a
         // replayed request.
         Transaction req = new Transaction();
         req.setProtocol("http");
         req.setURL(url);
         req.setMethod("POST");
         req.setProtocolVersion("HTTP/1.1");
         req.setRequestHeader(reqHeader);
         req.setRequestBody(requestBody);
         ProxyEvent resp;
         try
         {
            resp = this.repeatHttp(req, false);
         }
         catch (ProxyException e)
         {
            trans.setFailed(true);
            trans.setException(e);
            trans.setComplete(true);
            ++completed;
            this.sessionFrame.updateName();
            continue;
         }
         catch (IOException e)
         {
            trans.setFailed(true);
            trans.setException(e);
            trans.setComplete(true);
            ++completed;
            this.sessionFrame.updateName();
            continue;
         }

         // Only a reply with status 80 and HTTP 200 is parsed; anything else marks the transaction
         // failed without recording an exception.
         if (resp.getStatus() == 80 && ((HttpFields)resp.getResponseHeader()).getResponseStatus() == 200)
         {
            String status = resp.getResponseHeader().get("X-W3C-Validator-Status");
            // The X-W3C-Validator-* headers are applied first, and the parsed reply below fills in
            // only the values whose header is missing.
            trans.setValid(status != null && status.equalsIgnoreCase("valid"));
            String errors = resp.getResponseHeader().get("X-W3C-Validator-Errors");
            String warnings = resp.getResponseHeader().get("X-W3C-Validator-Warnings");

            // Both counts sit in one try block, so the error count is set before the warning
            // header is parsed. For example, Errors "3" with no Warnings header gives an error
            // count of 3, then parseInt(null) throws, and the warning count is later taken from
            // the parsed list.
            try
            {
               trans.setErrorCount(Integer.parseInt(errors));
               trans.setWarningCount(Integer.parseInt(warnings));
            }
            catch (NumberFormatException e)
            {
               ;
            }

            byte[] responseBody = (byte[])resp.getAttribute(RESPONSE_BODY_KEY);

            try
            {
               ValidatorResult result = new ValidatorResult(resp, responseBody);
               trans.setWarnings(result.getWarnings());
               trans.setErrors(result.getErrors());
               if (warnings == null)
               {
                  trans.setWarningCount(result.getWarnings().size());
               }

               if (errors == null)
               {
                  trans.setErrorCount(result.getErrors().size());
               }

               // Without a status header, the transaction counts as valid only when both parsed
               // lists are empty.
               if (status == null)
               {
                  trans.setValid(result.getWarnings().isEmpty() && result.getErrors().isEmpty());
               }
            }
            catch (ValidatorException e)
            {
               // A parse failure marks the transaction failed, but it keeps any validity and
               // counts already set from the headers.
               trans.setFailed(true);
               trans.setException(e);
            }
            catch (IOException e)
            {
               trans.setFailed(true);
               trans.setException(e);
            }
         }
         else
         {
            trans.setFailed(true);
         }

         // Every iteration that reaches this point marks the transaction complete, counts it, and
         // calls updateName on the frame.
         trans.setComplete(true);
         ++completed;
         this.sessionFrame.updateName();
      }

   }

   private boolean isFetchSource()
   {
      return this.fetchSource;
   }

   public final void enableFetchSource(boolean flag)
   {
      this.fetchSource = flag;
   }

   /**
    * Builds RESPONSE_BODY_KEY as the fully qualified class name plus ".RESPONSE_BODY", giving
    * "com.xk72.charles.validator.ValidatorRunner.RESPONSE_BODY". selfClass caches the Class
    * object, which is obtained as the component type of an empty array.
    */
   static
   {
      StringBuffer buffer = new StringBuffer();
      Class type = ValidatorRunner.selfClass;
      if (type == null)
      {
         type = new ValidatorRunner[0].getClass().getComponentType();
         selfClass = type;
      }

      RESPONSE_BODY_KEY = buffer.append(type.getName()).append(".RESPONSE_BODY").toString();
   }
}
