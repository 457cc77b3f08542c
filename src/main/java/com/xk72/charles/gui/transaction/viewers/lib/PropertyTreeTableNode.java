/*
 * Tree table node backed by a BeanProperty. It starts with the property's name and current value,
 * and writeValue pushes a new value into the bean and then copies back the value the BeanProperty
 * read again.
 */
package com.xk72.charles.gui.transaction.viewers.lib;

import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;

public class PropertyTreeTableNode extends DefaultTreeTableNode {
    private BeanProperty propertyHelper;

    public PropertyTreeTableNode(BeanProperty propertyHelper) {
        super(propertyHelper.getName(), propertyHelper.getValue());
        this.propertyHelper = propertyHelper;
    }

    public PropertyTreeTableNode(String name, Object bean, String propertyName) {
        this(new BeanProperty(name, bean, propertyName));
    }

    private void refreshValue() {
        setValue(propertyHelper.getValue());
    }

    public void writeValue(Object value) {
        propertyHelper.setValue(value);
        setValue(propertyHelper.getValue());
    }

}
