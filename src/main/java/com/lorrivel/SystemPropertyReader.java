package com.lorrivel;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Reads integer system properties through reflection.
 */
public class SystemPropertyReader
{
	/**
	 * Returns the default when the property class or method can't be reached.
	 * IllegalArgumentException is rethrown.
	 */
	public static Integer getSystemInt(Context context, String key, int defaultValue)
    {
      Integer localInteger = Integer.valueOf(defaultValue);
      try
      {
        Class propertiesClass = context.getClassLoader().loadClass("android.os.SystemProperties");
        Method getIntMethod = propertiesClass.getMethod("getInt", new Class[] { String.class, Integer.TYPE });
        // getInt is static, so the receiver passed to invoke is ignored.
        localInteger = (Integer)getIntMethod.invoke(propertiesClass, new Object[] { new String(key), new Integer(defaultValue) });
      }
      catch (IllegalArgumentException e)
      {
        throw e;
      }
      catch (Exception e)
      {
        localInteger = defaultValue;
      }
      return localInteger;
    }
}
