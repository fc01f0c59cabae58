package com.gallatec.testcentreclient.db;

import app.math.ExpressionFormatter;

import java.lang.reflect.Field;
import java.util.Map;

public abstract class BaseTable
{

    /**
     * Copies map entries into declared fields of the concrete class. Keys with no matching field,
     * unparsable numbers, values that are not text for String fields and unsupported field types
     * are skipped, and those fields keep their value. Fields that are not String need a non-null value, and char fields need a non-empty
     * one.
     */
    public void SetProperties(Map<String,Object> values)
    {
        final Class<?> tableClass = this.getClass();
        for (String key : values.keySet()) {
            try {
                // Derive the field name from the map key
                String fieldName = key.replaceAll("_"," ");
                fieldName = new ExpressionFormatter("(\\b\\w)", 0).format(fieldName).replaceAll(" ", "");
                final Field field =tableClass.getDeclaredField(fieldName);
                field.setAccessible(true);
                final Class<?> propClass = field.getType();
                Object val=values.get(key);
                if(propClass==String.class)
                {

                } else if(propClass==int.class || propClass==Integer.class)
                {
                    // The value is parsed as a double, so "3.0" is accepted. Fractions are
                    // truncated, so "7.9" gives 7.
                    val=Double.valueOf(val.toString()).intValue();
                }else if(propClass==double.class || propClass==Double.class)
                {
                    val=Double.parseDouble(val.toString());
                }else if(propClass==boolean.class || propClass==Boolean.class)
                {
                    val=Boolean.parseBoolean(val.toString());
                }else if(propClass==byte.class || propClass==Byte.class)
                {
                   // The value is parsed directly, so "3.0" fails here and the field is skipped.
                   val=Byte.parseByte(val.toString());
                }else if(propClass==short.class || propClass==Short.class)
                {
                    val=Short.parseShort(val.toString());
                }else if(propClass==long.class || propClass==Long.class)
                {
                    val=Double.valueOf(val.toString()).longValue();
                }else if(propClass==float.class || propClass==Float.class)
                {
                    val=Float.parseFloat(val.toString());
                }else if(propClass==char.class || propClass==Character.class)
                {
                    val=val.toString().charAt(0);
                }else
                {
                    continue;
                }
                field.set(this,val);
            } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {

            }
        }

    }
}
