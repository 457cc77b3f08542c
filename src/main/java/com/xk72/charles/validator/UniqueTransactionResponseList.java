package com.xk72.charles.validator;

import com.xk72.charles.model.Transaction;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A list of transactions that leaves out a transaction whose URL and response body are the same as
 * one already in it, so the same document is validated once.
 */
final class UniqueTransactionResponseList extends ArrayList {

   public boolean add(Object o) {
      Transaction trans = (Transaction) o;
      for (int i = 0; i < size(); i++) {
         Transaction other = (Transaction) get(i);
         // Compares toString and response bytes by scanning the list, so adding n items costs
         // O(n²). Two null bodies count as equal.
         if (other.toString().equals(trans.toString()) && Arrays.equals(other.getResponseBody(), trans.getResponseBody())) {
            // A duplicate returns false, as Collection.add does when the list is left unchanged.
            return false;
         }
      }
      return super.add(o);
   }
}
