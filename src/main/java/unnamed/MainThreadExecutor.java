/*
 * Runs tasks on the main thread by posting them to a Handler on the main looper, through one
 * lazily created shared instance.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * runs tasks on the main thread's looper
 */
public class MainThreadExecutor implements Executor
{
  private static MainThreadExecutor instance;

  private final Handler handler = new Handler(Looper.getMainLooper());

  /**
   * Synchronized so that two threads cannot create two instances.
   */
  public static synchronized MainThreadExecutor getInstance()
  {
    if (instance == null)
    {
      instance = new MainThreadExecutor();
    }
    return instance;
  }

  @Override
  public void execute(Runnable runnable)
  {
    // Always posts, even when called on the main thread, so the task runs later rather than
    // inline.
    handler.post(runnable);
  }

  public void post(Runnable runnable)
  {
    handler.post(runnable);
  }

  public void postDelayed(Runnable runnable, long delayMillis)
  {
    handler.postDelayed(runnable, delayMillis);
  }
}
