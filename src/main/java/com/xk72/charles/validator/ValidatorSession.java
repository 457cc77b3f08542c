package com.xk72.charles.validator;

import com.xk72.charles.model.Session;

/**
 * A session of validation results, laid out under the hosts and paths of their source transactions.
 */
public class ValidatorSession extends Session {
   private static final long serialVersionUID = 1L;

   public void addValidatorTransaction(ValidatorTransaction transaction) {
      synchronized (this) {
         // Synchronized on the session, so results from several threads are added to the tree one
         // at a time.
         makePathFor(transaction.getSource()).addChild(transaction);
      }
   }
}
