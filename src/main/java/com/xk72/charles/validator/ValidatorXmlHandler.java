/*
 * Turns a validator's XML reply into ValidatorMessage objects through element start and end
 * callbacks. An error or warning start tag creates a message with type 1 or 2 and appends it at
 * once to the matching list on the result. Child elements that end while a message is current fill
 * that message's fields. The closing error or warning tag then clears the current message, so
 * later children are not attached to it.
 */
package com.xk72.charles.validator;

import com.xk72.lib.ElementHandler;

import org.xml.sax.Attributes;

final class ValidatorXmlHandler implements ElementHandler
{
   private ValidatorResult result;
   private ValidatorMessage currentMessage;

   ValidatorXmlHandler(ValidatorResult result)
   {
      this.result = result;
   }

   public final void startElement(String qname, Attributes attribues)
   {
      if (qname.equals("error"))
      {
         // The message is added before its fields are parsed, so it stays in the list even if no
         // detail elements follow.
         this.currentMessage = new ValidatorMessage(1);
         this.result.errors.add(this.currentMessage);
      }
      else if (qname.equals("warning"))
      {
         this.currentMessage = new ValidatorMessage(2);
         this.result.warnings.add(this.currentMessage);
      }

   }

   public final void endElement(String qname, String text)
   {
      if (qname.equals("error"))
      {
         this.currentMessage = null;
      }
      else if (qname.equals("warning"))
      {
         this.currentMessage = null;
      }
      else if (qname.equals("line"))
      {
         // Text that is not an integer is ignored, leaving the line unset; col and column follow
         // the same rule in the last branch.
         try
         {
            this.currentMessage.setLine(new Integer(text));
         }
         catch (NumberFormatException e)
         {
            ;
         }
      }
      else if (!qname.equals("col") && !qname.equals("column"))
      {
         // Both message and text map to the message field; other element names not matched here
         // are ignored.
         if (!qname.equals("message") && !qname.equals("text"))
         {
            if (qname.equals("messageId"))
            {
               this.currentMessage.setMessageId(text);
            }
            else if (qname.equals("explanation"))
            {
               this.currentMessage.setExplanation(text);
            }
            else if (qname.equals("source"))
            {
               this.currentMessage.setSource(text);
            }
            else if (qname.equals("context"))
            {
               this.currentMessage.setContext(text);
            }
         }
         else
         {
            this.currentMessage.setMessage(text);
         }
      }
      else
      {
         try
         {
            this.currentMessage.setCol(new Integer(text));
         }
         catch (NumberFormatException e)
         {
            ;
         }
      }

   }
}
