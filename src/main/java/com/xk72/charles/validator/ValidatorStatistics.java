/*
 * Counts ValidatorTransaction nodes in a model tree, recording the total, how many are complete,
 * and how many of the complete ones failed, were valid or were invalid. It also sums their warning
 * and error counts. Counters only grow, so one instance reflects every collect and addNode call
 * made on it.
 */
package com.xk72.charles.validator;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeVisitor;

public final class ValidatorStatistics extends ModelNodeVisitor
{
   private int total;
   private int completed;
   private int valid;
   private int invalid;
   private int failed;
   private int warningCount;
   private int errorCount;

   public final void collect(ModelNode[] nodes)
   {
      this.visitAll(nodes);
   }

   public final void addNode(ModelNode node)
   {
      this.visitRecursive(node);
   }

   protected final void visit(ModelNode node)
   {
      if (node instanceof ValidatorTransaction)
      {
         this.tally((ValidatorTransaction)node);
      }

   }

   /**
    * Failure is checked first, so each completed node lands in exactly one of failed, valid or
    * invalid, and completed equals their sum. Warning and error counts are added for every node,
    * complete or not.
    */
   private void tally(ValidatorTransaction trans)
   {
      ++this.total;
      if (trans.isComplete())
      {
         ++this.completed;
         if (trans.isFailed())
         {
            ++this.failed;
         }
         else if (trans.isValid())
         {
            ++this.valid;
         }
         else
         {
            ++this.invalid;
         }
      }

      this.warningCount += trans.getWarningCount();
      this.errorCount += trans.getErrorCount();
   }

   public final int getTotal()
   {
      return this.total;
   }

   public final int getCompleted()
   {
      return this.completed;
   }

   public final int getValid()
   {
      return this.valid;
   }

   public final int getInvalid()
   {
      return this.invalid;
   }

   public final int getFailed()
   {
      return this.failed;
   }

   public final int getWarningCount()
   {
      return this.warningCount;
   }

   public final int getErrorCount()
   {
      return this.errorCount;
   }
}
