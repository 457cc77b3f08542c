/*
 * Records one validation as a model node. The source transaction and check type come in through
 * the constructor, and result state is set afterwards: completion, failure, validity, any
 * exception, error and warning counts, and the message lists. Start and end time, location and
 * display text are all read from the source transaction. The source must therefore be set before
 * those methods are called.
 */
package com.xk72.charles.validator;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Timed;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionSource;
import com.xk72.net.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * The validation of one response: its source transaction, the kind of check ("markup", "feed" or
 * "css") and, once complete, the errors and warnings the validator reported.
 */
public class ValidatorTransaction extends ModelNode implements Timed, TransactionSource {
   /**
    * A fixed serialVersionUID keeps the serialized form's version stable across compatible
    * changes.
    */
   private static final long serialVersionUID = 1L;

   private Transaction source;
   private String type;
   /**
    * complete, failed and valid each start false and each has its own setter, so callers set them
    * in whatever combination the outcome needs.
    */
   private boolean complete;
   private boolean failed;
   private boolean valid;
   private Exception exception;
   /**
    * The counts are separate fields that start at 0. They are not computed from the list sizes,
    * and setting a count leaves the lists unchanged.
    */
   private int errorCount;
   private int warningCount;
   /**
    * Both lists start empty rather than null.
    */
   private List errors = new ArrayList();
   private List warnings = new ArrayList();

   /**
    * Leaves source and type null. No setter exists for type, and setSource must be called before
    * the timing, location or toString methods are used.
    */
   public ValidatorTransaction() {
   }

   public ValidatorTransaction(Transaction source, String type) {
      this.source = source;
      this.type = type;
   }

   public Transaction getSource() {
      return source;
   }

   public void setSource(Transaction source) {
      this.source = source;
   }

   public String getType() {
      return type;
   }

   public boolean isComplete() {
      return complete;
   }

   public void setComplete(boolean complete) {
      this.complete = complete;
   }

   public boolean isFailed() {
      return failed;
   }

   public void setFailed(boolean failed) {
      this.failed = failed;
   }

   public boolean isValid() {
      return valid;
   }

   public void setValid(boolean valid) {
      this.valid = valid;
   }

   public Exception getException() {
      return exception;
   }

   public void setException(Exception exception) {
      this.exception = exception;
   }

   public int getErrorCount() {
      return errorCount;
   }

   public void setErrorCount(int errorCount) {
      this.errorCount = errorCount;
   }

   public int getWarningCount() {
      return warningCount;
   }

   public void setWarningCount(int warningCount) {
      this.warningCount = warningCount;
   }

   public List getErrors() {
      return errors;
   }

   public void setErrors(List errors) {
      this.errors = errors;
   }

   public List getWarnings() {
      return warnings;
   }

   public void setWarnings(List warnings) {
      this.warnings = warnings;
   }

   /**
    * A validation row reports the same start and end times as the transaction it checked.
    */
   public long getStartTime() {
      return source.getStartTime();
   }

   public long getEndTime() {
      return source.getEndTime();
   }

   public Location toLocation() {
      return source.toLocation();
   }

   /**
    * Uses the source's text, so a validation row is labelled like the transaction it checked.
    */
   public String toString() {
      return source.toString();
   }
}
