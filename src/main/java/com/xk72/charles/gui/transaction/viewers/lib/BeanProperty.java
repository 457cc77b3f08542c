/*
 * Exposes one named property of an object as a PropertyNode through java.beans introspection. The
 * constructor reads the current value through the property's getter and caches it in the node.
 * setValue calls the setter and then reads the getter again, so the cached value shows whatever
 * the bean actually stored. Each call builds a new PropertyDescriptor from the bean's runtime
 * class.
 */
package com.xk72.charles.gui.transaction.viewers.lib;

import com.xk72.lang.NestableRuntimeException;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;

/*
 * Property node backed by a Java bean property.
 * Handles reading and writing property values
 */
public final class BeanProperty extends PropertyNode implements EditableProperty {
    private Object bean;
    private String propertyName;

    public BeanProperty(String name, Object bean, String propertyName) {
        // readProperty is static because it runs inside the super call, before the fields are
        // assigned.
        super(name, readProperty(bean, propertyName));
        this.bean = bean;
        this.propertyName = propertyName;
    }

    /**
     * Looks up the getter by property name and invokes it with no arguments. Any introspection or
     * invocation failure is printed and rethrown as a RuntimeException, so a property that cannot
     * be read makes the constructor fail.
     */
    private static Object readProperty(Object bean, String propertyName) {
        try {
            PropertyDescriptor descriptor = new PropertyDescriptor(propertyName, bean.getClass());
            return descriptor.getReadMethod().invoke(bean, null);
        } catch (IntrospectionException e) {
            e.printStackTrace();
            throw new RuntimeException("Failed to instrospect property");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new RuntimeException("Failed to instrospect property");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException("Failed to instrospect property");
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new RuntimeException("Failed to instrospect property");
        }
    }

    private void refresh() {
        setCachedValue(readProperty(bean, propertyName));
    }

    /**
     * Reflection failures are wrapped in an unchecked exception. On success the value is read
     * again, so a setter that converts its input shows up in getValue.
     */
    public final void setValue(Object value) {
        try {
            PropertyDescriptor descriptor = new PropertyDescriptor(propertyName, bean.getClass());
            descriptor.getWriteMethod().invoke(bean, value);
        } catch (IntrospectionException e) {
            throw new NestableRuntimeException(e);
        } catch (IllegalArgumentException e) {
            throw new NestableRuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new NestableRuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new NestableRuntimeException(e);
        }
        refresh();
    }

    /**
     * Reports the declared property type, not the runtime class of the current value.
     */
    public final Class getType() {
        try {
            PropertyDescriptor descriptor = new PropertyDescriptor(propertyName, bean.getClass());
            return descriptor.getPropertyType();
        } catch (IntrospectionException e) {
            throw new NestableRuntimeException(e);
        }
    }

    public final boolean isEditable() {
        return false;
    }

    /**
     * The type is fixed by the bean's property descriptor, so a change is rejected.
     */
    public final void setType(Class type) {
        throw new UnsupportedOperationException();
    }
}
