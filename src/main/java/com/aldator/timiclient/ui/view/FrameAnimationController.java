/*
 * Runs a Runnable about 16 ms later through one shared static Handler, which binds to the Looper
 * of the thread that first loads this class.
 */
package com.aldator.timiclient.ui.view;

import android.os.Handler;
import android.os.Message;

public class FrameAnimationController {
  private static final Handler handler = new AnimationHandler();

  public static void postFrame(Runnable runnable) {
    Message message = new Message();
    message.what = 1000;
    message.obj = runnable;
    // Each call posts its own message, so calls are never merged.
    handler.sendMessageDelayed(message, 16L);
  }

  private static class AnimationHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1000:
          if (msg.obj != null) {
            Runnable runnable = (Runnable) msg.obj;
            runnable.run();
          }
          break;
      }
    }
  }
}
