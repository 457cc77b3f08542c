/*
 * Exposes the main frame's advanced repeat action as a tool named "AdvancedRepeat", looking the
 * action up on each getAction call.
 */
package com.xk72.charles.repeat;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.tools.lib.ActionOnlyCharlesTool;

import javax.swing.Action;

public class AdvancedRepeatTool extends ActionOnlyCharlesTool {

    public AdvancedRepeatTool() {
        super("AdvancedRepeat");
    }

    public Action getAction() {
        return CharlesFrame.getInstance().getActionSwitchboard().advancedRepeatAction;
    }

}
