/*
 * Registers an action-only tool named "Validator" whose action is the shared validatorAction from
 * the main frame's action switchboard.
 */
package com.xk72.charles.validator;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.tools.lib.ActionOnlyCharlesTool;

import javax.swing.Action;

public class ValidatorTool extends ActionOnlyCharlesTool
{
   public ValidatorTool()
   {
      super("Validator");
   }

   public Action getAction()
   {
      CharlesFrame frame = CharlesFrame.getInstance();
      return frame.getActionSwitchboard().validatorAction;
   }
}
