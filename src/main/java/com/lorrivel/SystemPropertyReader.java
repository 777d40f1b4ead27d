/*
 * Reads int and boolean Android system properties. It loads android.os.SystemProperties through
 * the context's class loader and calls the class's static getters by reflection, returning the
 * given default when that fails.
 */
package com.lorrivel;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Reads integer system properties through reflection.
 */
public class SystemPropertyReader
{
	public static Integer getSystemInt(Context context, String key, int defaultValue)
    {
      Integer localInteger = Integer.valueOf(defaultValue);
      try
      {
        Class propertiesClass = context.getClassLoader().loadClass("android.os.SystemProperties");
        Method getIntMethod = propertiesClass.getMethod("getInt", new Class[] { String.class, Integer.TYPE });
        // The receiver passed to invoke is ignored because the method is static.
        localInteger = (Integer)getIntMethod.invoke(propertiesClass, new Object[] { new String(key), new Integer(defaultValue) });
      }
      catch (IllegalArgumentException e)
      {
        // Argument errors are rethrown; any other exception, such as a missing class or method,
        // yields defaultValue.
        throw e;
      }
      catch (Exception e)
      {
        localInteger = defaultValue;
      }
      return localInteger;
    }

    /**
     * Follows the same rules as getSystemInt, except that any other Throwable, including errors,
     * also falls back to defaultValue.
     */
    public static Boolean getBoolean(Context context, String property, boolean defaultValue) {

        // --- set defaultValue as result first, just in case of Exception
        Boolean result = defaultValue;
        try {
            ClassLoader cLoader = context.getClassLoader();
            Class<?> cls = cLoader.loadClass("android.os.SystemProperties");
            Method method = cls.getMethod("getBoolean", new Class[] {
                    String.class, boolean.class
            });
            // --- call SystemProperties.getBoolean(property, defaultValue)
            result = (Boolean) method.invoke(cls, new String(property), new Boolean(defaultValue));
        } catch (IllegalArgumentException iae) {
            throw iae;
        } catch (Throwable ignore) {
            // --- Other problem => result is defaultValue by default
        }
        return result;
    }
}
