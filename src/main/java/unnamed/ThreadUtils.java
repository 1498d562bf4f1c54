package unnamed;

import android.os.Looper;

public class ThreadUtils
{
  public static void postDelayed(Runnable runnable, long delayMillis)
  {
    MainThreadExecutor.getInstance().postDelayed(runnable, delayMillis);
  }

  /**
   * runs on main thread when not there yet
   *
   * @param runnable
   */
  public static void runOrPost(Runnable runnable)
  {
    if (isMainThread())
    {
      runnable.run();
    }
    else
    {
      MainThreadExecutor.getInstance().execute(runnable);
    }
  }

  /**
   * returns true if current context is on main thread
   *
   * @return true if we are on main thread.
   */
  public static boolean isMainThread()
  {
    return Looper.myLooper() == Looper.getMainLooper();
  }

  /**
   * Posts a message into main thread queue.
   *
   * @param runnable to run
   * @return always true
   */
  public static boolean post(Runnable runnable)
  {
    MainThreadExecutor.getInstance().post(runnable);
    return true;
  }

}
