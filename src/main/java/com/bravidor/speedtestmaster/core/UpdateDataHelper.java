/*
 * Holds static animation targets and starts timer-driven number animations on TextViews, choosing
 * tick interval and duration from a mode argument. Each start method stores its target in a static
 * field before starting its timer, so a later call replaces the value seen by every reader of that
 * field. The updating flag is read and written under the class lock.
 */
package com.bravidor.speedtestmaster.core;

import android.os.Handler;
import android.widget.TextView;

public class UpdateDataHelper
{
  static int intTarget;
  static float floatTarget;
  static float handlerFloatTarget;
  static boolean isRunning = false;
  private static Boolean updating = Boolean.valueOf(false);
  
  public static void setUpdating(boolean paramBoolean)
  {
    // Locks on the class object, the same lock the static synchronized isUpdating uses, so reads
    // and writes of the flag never interleave.
    synchronized (UpdateDataHelper.class)
    {
      updating = Boolean.valueOf(paramBoolean);
      return;
    }
  }
  
  static synchronized boolean isUpdating()
  {
    return updating.booleanValue();
  }
  
  /**
   * Integer animation runs for 2000 ms with a 20 ms tick.
   */
  public static void startIntAnimation(TextView paramTextView, int paramInt1, int paramInt2)
  {
    intTarget = paramInt1;
    new IntAnimationTimer(2000L, 20L, paramInt2, paramTextView).start();
  }
  
  public static void startFloatAnimation(TextView paramTextView, float paramFloat1, float paramFloat2, int paramInt)
  {
    floatTarget = paramFloat1;
    int interval = 30;
    int duration;
    // Mode 0 runs for 3000 ms with a 20 ms tick; any other mode runs for 2000 ms with a 30 ms
    // tick.
    if (paramInt == 0)
    {
      interval = 20;
      duration = 3000;
    }
    else
    {
      duration = 2000;
    }
    new FloatAnimationTimer(duration, interval, paramInt, paramFloat2, paramTextView).start();
  }
  
  public static void startHandlerAnimation(Handler paramHandler, TextView paramTextView, float paramFloat1, float paramFloat2, int paramInt)
  {
    handlerFloatTarget = paramFloat1;
    // Clears isRunning before each start, so every call begins with the flag false.
    isRunning = false;
    int interval = 30;
    int duration;
    // Mode 0 runs for 2000 ms with a 20 ms tick; any other mode runs for 1000 ms with a 30 ms
    // tick.
    if (paramInt == 0)
    {
      interval = 20;
      duration = 2000;
    }
    else
    {
      duration = 1000;
    }
    new HandlerAnimationTimer(duration, interval, paramInt, paramFloat2, paramTextView, paramHandler).start();
  }
}
