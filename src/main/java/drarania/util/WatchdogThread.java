package drarania.util;

import java.util.Vector;

/**
 * Fires every registered TickListener about once per tick interval until stopped.
 */
final class WatchdogThread extends Thread {
   WatchdogThread(String name) {
      super(name);
   }

   @Override
   public final synchronized void run() {
      // The stop flag is only checked between sleeps, so one more pass can run after stop().
      while(!WatchdogTimer.stopped && !this.isInterrupted()) {
         try {
            Thread.sleep(WatchdogTimer.tickIntervalMillis);
         } catch (InterruptedException e) {
            // If not stopped, the interrupt is printed and the loop carries on. Catching the
            // exception clears the interrupt flag, so isInterrupted() stays false.
            if (WatchdogTimer.stopped) {
               return;
            }

            e.printStackTrace();
         }
         try {
            // tryLock skips this pass when a listener is being added or removed, instead of
            // blocking the tick thread.
            if (!WatchdogTimer.listeners.isEmpty() && WatchdogTimer.listLock.tryLock()) {
               try {
                  for (Object o : WatchdogTimer.listeners) {
                     ((TickListener) o).tick();
                  }
               } finally {
                  WatchdogTimer.listLock.unlock();
               }
            }
         } catch (RuntimeException e) {
            // A tick() that throws, or that adds or removes a listener on this thread (it gets
            // past the reentrant lock but changes the Vector mid-iteration), drops the rest of
            // that pass; the next pass runs as usual.
            e.printStackTrace();
         }
      }
   }
}
