/*
 * A ModelNodeView that can also highlight a search hit in its content.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.find.SearchHit;

public interface SearchablePanel extends ModelNodeView {

  void search(SearchHit searchHit);

}
