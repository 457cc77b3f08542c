/*
 * Decides which cells of the AMF tree table may be edited and applies those edits to the property
 * nodes beneath them. Column 0 holds a map entry's key, column 1 a type name and column 2 the
 * value. Only EditableProperty nodes pass isEditable or are changed by setValue. In the value
 * column, strings are converted to the property's type and typed objects take the text as their
 * class name. In the type column, the current value is converted to the chosen type, with defaults
 * where conversion fails. Failures are reported through CharlesContext.error instead of being
 * thrown to the table.
 */
package com.xk72.charles.gui.transaction.editors.amf;

import com.xk72.amf.AMFDataValue;
import com.xk72.amf.AMFDate;
import com.xk72.amf.AMFSimpleValue;
import com.xk72.amf.AMFTypedObject;
import com.xk72.amf.AMFValue;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.transaction.editors.EditorException;
import com.xk72.charles.gui.transaction.viewers.amf.AmfNode;
import com.xk72.charles.gui.transaction.viewers.lib.EditableProperty;
import com.xk72.charles.gui.transaction.viewers.lib.MapEntryProperty;
import com.xk72.util.ConversionException;
import com.xk72.util.TypeConverter;

import java.text.ParseException;
import java.util.Date;

public final class AMFNodeEditModel extends AmfNode
{
  public AMFNodeEditModel(final Object root)
  {
    super(root);
  }

  public final boolean isEditable(final Object node, final int column)
  {
    if (node instanceof EditableProperty)
    {
      final EditableProperty editableProperty = (EditableProperty)node;
      if (column == 2)
      {
        // only primitive types can be edited
        final Object value;
        // Typed objects count as editable here because setValue treats the text typed for them as
        // a new class name.
        if ((value = editableProperty.getValue()) instanceof AMFSimpleValue
                || value instanceof AMFDate
                || value instanceof String
                || value instanceof Number
                || value instanceof Boolean
                || value instanceof AMFTypedObject)
        {
          return true;
        }
      }
      else if (column == 1)
      {
        // the type can only be changed on editable properties holding a simple value
        final Object value;
        // Unlike the value column, this also requires the property's own isEditable flag; a null
        // value is allowed so that a Null entry can be given a type.
        if (editableProperty.isEditable() && ((value = editableProperty.getValue()) == null
                || value instanceof AMFValue
                || value instanceof String
                || value instanceof Number
                || value instanceof Boolean))
        {
          return true;
        }
      }
      else if (column == 0)
      {
        // Keys can be renamed only on map entries that are flagged.
        if (node instanceof MapEntryProperty && ((MapEntryProperty)node).isFlagged())
        {
          return true;
        }
      }
    }
    return false;
  }

  public final void setValue(final Object value, final Object node, final int column)
  {
    if (node instanceof EditableProperty)
    {
      final EditableProperty editableProperty;
      if (column == 2)
      {
        final Object currentValue;
        // For typed objects the edited value is cast to String and used as the new class name.
        if ((currentValue = (editableProperty = (EditableProperty) node).getValue()) instanceof AMFTypedObject)
        {
          // for typed objects the edited value is the class name
          ((AMFTypedObject)currentValue).getClassDefinition().setClassName((String)value);
        }
        else
        {
          // attempt to set the value
          try
          {
            final Class targetType = editableProperty.getType();
            // convert to the correct native type
            Object convertedValue = value;
            // Only string input with a known target type is converted; anything else is passed
            // through unchanged. For example, typing 1.5 into a Double-typed property sends "1.5"
            // and Double.class to TypeConverter.
            if (value instanceof String && targetType != null)
            {
              try
              {
                convertedValue = TypeConverter.convert((String) value, targetType);
              }
              catch (ConversionException ce)
              {
                // The converter's root cause is unwrapped so that the catch below can tell a
                // ParseException apart from other failures.
                throw new EditorException("Failed to convert to the correct type", ce.getRootCause() != null ? ce.getRootCause() : ce);
              }
            }
            editableProperty.setValue(convertedValue);
          }
          catch (EditorException ee)
          {
            // A parse failure gets a message about the format and any other failure gets a generic
            // one; in either case the error is reported, not rethrown.
            if (ee.getRootCause() != null && (ee.getRootCause() instanceof ParseException))
            {
              CharlesContext.getInstance().error("The value is not in the correct format: " + ee.getRootCause().getMessage());
            }
            else
            {
              CharlesContext.getInstance().error("An error occurred updating the value: " + ee.getMessage());
            }
          }
        }
      }
      else if (column == 1)
      {
        // Choosing the type the node already shows returns early, so the value is not reconverted;
        // for example, choosing Number again does not turn a value into a Double.
        final String currentType = (String)getValueAt(node, column);
        if (currentType != null
                && value != null
                && currentType.equals(value))
        {
          return;
        }

        // change the type
        Object currentValue = (editableProperty = (EditableProperty)node).getValue();
        // this value can be nil
        try
        {
          // Null clears both the value and the type. A name that matches none of the six combo
          // labels falls through every branch and changes nothing.
          if (value == null || value.equals("Null"))
          {
            editableProperty.setValue(null);
            editableProperty.setType(null);
          }

          else if (value.equals("Undefined"))
          {
            // Undefined is stored as a fresh AMFDataValue.
            editableProperty.setValue(new AMFDataValue());
            editableProperty.setType(AMFDataValue.class);
          }

          else if (value.equals("Boolean"))
          {
            if (currentValue != null)
            {
              // Boolean(String) is true only for "true", ignoring case, so a Number 1.0 becomes
              // false.
              editableProperty.setValue(new Boolean(currentValue.toString()));
            }
            else
            {
              editableProperty.setValue(Boolean.FALSE);
            }
            editableProperty.setType(Boolean.class);
          }

          else if (value.equals("Number"))
          {
            if (currentValue != null)
            {
              try
              {
                // The current value's text is parsed as a Double; text that does not parse, such
                // as "true" from a Boolean, falls back to 0.0.
                editableProperty.setValue(new Double(currentValue.toString()));
              }
              catch(NumberFormatException nfe)
              {
                editableProperty.setValue(new Double(0d));
              }
            }
            else
            {
              editableProperty.setValue(new Double(0d));
            }
            editableProperty.setType(Double.class);
          }

          else if (value.equals("String"))
          {
            if (currentValue != null)
            {
              // Any current value keeps its text form.
              editableProperty.setValue(currentValue.toString());
            }
            else
            {
              editableProperty.setValue("");
            }
            editableProperty.setType(String.class);
          }

          else if (value.equals("Date"))
          {
            if (currentValue != null)
            {
              try
              {
                // The current value's text is parsed as a date; if it does not parse, or there is
                // no current value, the current time is used.
                editableProperty.setValue(AMFDate.valueOf(currentValue.toString()));
              }
              catch (ParseException pe)
              {
                editableProperty.setValue(new AMFDate(new Date()));
              }
            }
            else
            {
              editableProperty.setValue(new AMFDate(new Date()));
            }
            editableProperty.setType(AMFDate.class);
          }
        }
        catch (EditorException ee)
        {
          if (ee.getRootCause() != null && (ee.getRootCause() instanceof ParseException))
          {
            CharlesContext.getInstance().error("The value is not in the correct format: " + ee.getRootCause().getMessage());
          }
          else
          {
            CharlesContext.getInstance().error("An error occurred updating the value: " + ee.getMessage());
          }
        }
      }
      else if (column == 0 && node instanceof MapEntryProperty)
      {
        final MapEntryProperty mapEntryProperty = (MapEntryProperty)node;
        // The new key is cast to String before it is set.
        mapEntryProperty.setKey((String)value);
      }
    }
  }
}
