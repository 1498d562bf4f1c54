package unnamed;

import android.util.Log;

import okio.internal.cUBNLkC;

public class DebugLog
{

  private static boolean loggingEnabled = AppInitializer.isFlagEnabled(cUBNLkC.EMHytTF(""));
  private static int lastSettingsVersion = AppInitializer.getSettingsVersion();

  private static String logTag = cUBNLkC.EMHytTF("");

  public static boolean isLoggable()
  {
    // re-read the flag whenever the settings version changed
    if (lastSettingsVersion != AppInitializer.getSettingsVersion())
    {
      lastSettingsVersion = AppInitializer.getSettingsVersion();
      loggingEnabled = AppInitializer.isFlagEnabled(cUBNLkC.EMHytTF(""));
    }

    return loggingEnabled;
  }

  public static void debugParts(String... strings)
  {
    if (isLoggable())
    {
      StringBuilder buf = new StringBuilder();
      for (int i = 1; i < strings.length; i++)
      {
        buf.append(strings[i]);
      }
      Log.d(strings[0], buf.toString());

    }
  }

  public static void debugObjects(Object... objects)
  {
    if (isLoggable())
    {
      StringBuilder buf = new StringBuilder();
      for (int i = 1; i < objects.length; i++)
      {
        buf.append(objects[i]);
      }
      Log.d(objects[0].toString(), buf.toString());
    }
  }

  public static void info(final String msg, String val)
  {
    if (isLoggable())
    {
      Log.i(msg, val);
    }
  }

  public static void debug(String tag, String msg)
  {
    if (isLoggable())
    {
      Log.d(tag, msg);
    }
  }

  public static void error(final String msg, Throwable throwable)
  {
    if (isLoggable())
    {
      Log.e(msg, " ", throwable);
    }
  }

  /**
   * simple tag indicating that this executed, but without any detailed info
   */
  public static void debugTag(String method_Called)
  {
    if (isLoggable())
    {
      Log.d(method_Called, " ");
    }
  }

  public static void errorWithThrowable(final String msg, String val, Throwable throwable)
  {
    if (isLoggable())
    {
      Log.e(msg, val, throwable);
    }
  }

  @Deprecated
  public static void setLoggingEnabled(boolean loggingEnabled)
  {
    DebugLog.loggingEnabled = loggingEnabled;
  }

  public static void warn(final String msg, String val)
  {
    if (isLoggable())
    {
      Log.w(msg, val);
    }
  }

  /**
   * warning under the logger's own tag
   */
  public static void logWarning(String val)
  {
    if (isLoggable())
    {
      Log.w(logTag, val);
    }
  }

  public static void verbose(final String msg, String val)
  {
    if (isLoggable())
    {
      Log.v(msg, val);
    }
  }

  public static void errorMessage(final String msg, String val)
  {
    if (isLoggable())
    {
      Log.e(msg, val);
    }
  }

}
