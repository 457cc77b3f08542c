/*
 * Walks model nodes and sorts qualifying transactions into three lists by response content type:
 * markup, feed and CSS. A transaction qualifies only if its response passes the checks in
 * classify. ValidatorTransaction nodes are classified by their source transaction. Each list is a
 * UniqueTransactionResponseList, read through the getters after collect has run.
 */
package com.xk72.charles.validator;

import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeVisitor;
import com.xk72.charles.model.Transaction;

final class ValidatableResponseCollector extends ModelNodeVisitor
{
   private UniqueTransactionResponseList markupTransactions;
   private UniqueTransactionResponseList feedTransactions;
   private UniqueTransactionResponseList cssTransactions;

   ValidatableResponseCollector()
   {
      this.markupTransactions = new UniqueTransactionResponseList();
      this.feedTransactions = new UniqueTransactionResponseList();
      this.cssTransactions = new UniqueTransactionResponseList();
   }

   /**
    * Nothing clears the lists, so calling collect twice on one instance accumulates into the same
    * lists.
    */
   public final void collect(ModelNode[] nodes)
   {
      this.visitAll(nodes);
   }

   protected final void visit(ModelNode node)
   {
      if (node instanceof Transaction)
      {
         this.classify((Transaction)node);
      }
      else if (node instanceof ValidatorTransaction)
      {
         Transaction trans = ((ValidatorTransaction)node).getSource();
         this.classify(trans);
      }

   }

   private void classify(Transaction trans)
   {
      // A transaction is accepted only when all of these hold: it has a response header and a
      // body, its status is 80, and it has no exception. It must also either not be 3xx or have a
      // decoded size above zero. For example, a 302 with an empty body is skipped, while a 302
      // with content still qualifies.
      if (trans.getResponseHeader() != null && trans.hasResponseBody() && trans.getStatus() == 80 && trans.getException() == null && (trans.getResponseStatus() / 100 != 3 || trans.getDecodedResponseSize() > 0L))
      {
         String baseType = ContentTypes.getBaseContentType(trans.getResponseHeader());
         // Only one of the three type checks can match a given base type, so each transaction
         // lands in at most one list.
         if (baseType.equals("text/html") || baseType.equals("application/xhtml+xml"))
         {
            this.markupTransactions.add(trans);
         }

         // Because && binds tighter than ||, the .rss/.atom path check applies only to text/xml.
         // For example, text/xml at /feed.rss qualifies but text/xml at /data.xml does not, while
         // RSS or Atom content types qualify on any path.
         if (baseType.equals("application/rss+xml") || baseType.equals("application/atom+xml") || baseType.equals("text/xml") && (trans.getPath().endsWith(".rss") || trans.getPath().endsWith(".atom")))
         {
            this.feedTransactions.add(trans);
         }

         if (baseType.equals("text/css"))
         {
            this.cssTransactions.add(trans);
         }
      }

   }

   public final UniqueTransactionResponseList getMarkupTransactions()
   {
      return this.markupTransactions;
   }

   public final UniqueTransactionResponseList getFeedTransactions()
   {
      return this.feedTransactions;
   }

   public final UniqueTransactionResponseList getCssTransactions()
   {
      return this.cssTransactions;
   }
}
