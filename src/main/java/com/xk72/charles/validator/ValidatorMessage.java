/*
 * Carries one validator message as a mutable bean. The type is fixed at construction; line,
 * column, text, message id, explanation, source and context are set afterwards and may stay null.
 * toString returns the message text alone, which is null until setMessage is called.
 */
package com.xk72.charles.validator;

import java.io.Serializable;

/**
 * One error (type 1) or warning (type 2) reported by a validator, with its place in the document.
 */
public class ValidatorMessage implements Serializable {
   /**
    * A fixed serialVersionUID keeps the serialized form's version stable, so stored messages still
    * deserialize while the fields stay compatible.
    */
   private static final long serialVersionUID = 1L;

   /**
    * There is no setter, so the type can be chosen only in the constructor.
    */
   private int type;
   /**
    * Boxed, so a missing line or column is null rather than 0.
    */
   private Integer line;
   private Integer col;
   private String message;
   private String messageId;
   private String explanation;
   private String source;
   private String context;

   public ValidatorMessage(int type) {
      this.type = type;
   }

   public int getType() {
      return type;
   }

   public Integer getLine() {
      return line;
   }

   public void setLine(Integer line) {
      this.line = line;
   }

   public Integer getCol() {
      return col;
   }

   public void setCol(Integer col) {
      this.col = col;
   }

   public String getMessage() {
      return message;
   }

   public void setMessage(String message) {
      this.message = message;
   }

   public String getMessageId() {
      return messageId;
   }

   public void setMessageId(String messageId) {
      this.messageId = messageId;
   }

   public String getExplanation() {
      return explanation;
   }

   public void setExplanation(String explanation) {
      this.explanation = explanation;
   }

   public String getSource() {
      return source;
   }

   public void setSource(String source) {
      this.source = source;
   }

   public String getContext() {
      return context;
   }

   public void setContext(String context) {
      this.context = context;
   }

   public String toString() {
      return message;
   }
}
