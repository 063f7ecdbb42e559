package drarania.util;

import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Marks a command as timed out and interrupts the thread that waits for it.
 */
final class ProcessTimeoutTask extends TimerTask {

   private final AtomicBoolean timedOut;
   private final Thread callingThread;

   ProcessTimeoutTask(AtomicBoolean timedOut, Thread callingThread) {
      this.timedOut = timedOut;
      this.callingThread = callingThread;
   }

   public void run() {
      timedOut.set(true);
      callingThread.interrupt();
   }
}
