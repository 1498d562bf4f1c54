/*
 * Wraps android.util.Log so that each logging method writes only while a logging flag is on. The
 * flag is read from AppInitializer once at class load. It is read again whenever AppInitializer
 * reports a settings version different from the one last seen, so until settings change each call
 * costs only an integer comparison.
 */
package unnamed;

import android.util.Log;

import okio.internal.cUBNLkC;

public class DebugLog
{

  private static boolean loggingEnabled = AppInitializer.isFlagEnabled(cUBNLkC.EMHytTF(""));
  /**
   * Version paired with loggingEnabled; isLoggable compares it with the current version to decide
   * whether the cached flag is stale.
   */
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

  /**
   * The first argument is the tag and the rest are joined with no separator, so ("T", "a", "b")
   * logs "ab" under tag T. At least one argument is required, or strings[0] throws.
   */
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
      // The first object supplies the tag through toString, so it must not be null.
      Log.d(objects[0].toString(), buf.toString());
    }
  }

  public static void info(final String tag, String msg)
  {
    if (isLoggable())
    {
      Log.i(tag, msg);
    }
  }

  public static void debug(String tag, String msg)
  {
    if (isLoggable())
    {
      Log.d(tag, msg);
    }
  }

  public static void error(final String tag, Throwable throwable)
  {
    if (isLoggable())
    {
      Log.e(tag, " ", throwable);
    }
  }

  /**
   * simple tag indicating that this executed, but without any detailed info
   */
  public static void debugTag(String tag)
  {
    if (isLoggable())
    {
      Log.d(tag, " ");
    }
  }

  public static void errorWithThrowable(final String tag, String msg, Throwable throwable)
  {
    if (isLoggable())
    {
      Log.e(tag, msg, throwable);
    }
  }

  @Deprecated
  public static void setLoggingEnabled(boolean loggingEnabled)
  {
    // The value set here lasts only until AppInitializer's settings version changes, when
    // isLoggable overwrites it with the flag read again.
    DebugLog.loggingEnabled = loggingEnabled;
  }

  public static void warn(final String tag, String msg)
  {
    if (isLoggable())
    {
      Log.w(tag, msg);
    }
  }

  /**
   * warning under the logger's own tag
   */
  public static void logWarning(String msg)
  {
    if (isLoggable())
    {
      Log.w(logTag, msg);
    }
  }

  public static void verbose(final String tag, String msg)
  {
    if (isLoggable())
    {
      Log.v(tag, msg);
    }
  }

  public static void errorMessage(final String tag, String msg)
  {
    if (isLoggable())
    {
      Log.e(tag, msg);
    }
  }

}
