/*
 * Selection callback: node lists pass each newly added node, and an overload takes search hits.
 */
package com.xk72.charles.gui.session.list;

import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.model.ModelNode;

public interface NodeSelector {

    public boolean select(ModelNode modelNode);
    
    public void select(SearchHit searchHit);
}
