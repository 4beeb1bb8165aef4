package com.wellebex.tool;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/***
 * 倒计时器
 *
 */
public abstract class CountdownChronometer {

  /**
   * The time in the future that denotes the count down end time.
   */
  private final long mMillisInFuture;

  /**
   * The interval between onTick().
   */
  private final long mCountdownInterval;

  /**
   * The time when count down stops.
   */
  private long mStopTimeInFuture;
  /**
   * The only message type, so cancel removes every pending step.
   */
  private static final int MSG = 1;
  
  /**
   * Constructor take two parameters:
   * The first one is the countdown milliseconds when the timer should finish;
   * The second one is the interval milliseconds when onTick() callback is triggered.
   */
  public CountdownChronometer(long millisInFuture, long countDownInterval) {
    mMillisInFuture = millisInFuture;
    mCountdownInterval = countDownInterval;
  }

  /**
   * Cancel the countdown.
   */
  public final void cancel() {
    // A later start begins the full duration again.
    mHandler.removeMessages(MSG);
  }

  /**
   * Start the countdown.
   */
  public synchronized final CountdownChronometer start() {
	  
    // A zero or negative duration finishes at once, without any tick.
    if (mMillisInFuture <= 0) {
      onFinish();
    } else {
      // elapsedRealtime is used so that changes to the wall clock do not move the end time.
      mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
      mHandler.sendMessage(mHandler.obtainMessage(MSG));
    }
    return this;
  }


  /**
   * Function need to be implemented by subclass.
   * This function gets called when countdown stops.
   */
  public abstract void onFinish();

  /**
   * Function need to be implemented by subclass.
   * This function gets called onetime when countdown processes every time.
   */
  public abstract void onTick(long millisUntilFinished);

  /**
   * The no-argument Handler binds to the constructing thread's Looper, so callbacks run on that
   * thread, and construction needs a Looper.
   */
  private Handler mHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {

      synchronized (CountdownChronometer.this) {
        final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

        if (millisLeft <= 0) {
          onFinish();
        } else if (millisLeft < mCountdownInterval) {
          // no tick, just delay until done
          sendMessageDelayed(obtainMessage(MSG), millisLeft);
        } else {
          // The delay is measured from before onTick, so the callback's run time is subtracted. If
          // onTick overruns, whole intervals are added back. Example: interval 1000 and onTick
          // taking 2500 gives -1500, then -500, then 500.
          long lastTickStart = SystemClock.elapsedRealtime();
          onTick(millisLeft);
          
          long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();

          // take into account user's onTick taking time to execute
          while (delay < 0) delay += mCountdownInterval;

          sendMessageDelayed(obtainMessage(MSG), delay);
        }
      }
    }
  };
}
