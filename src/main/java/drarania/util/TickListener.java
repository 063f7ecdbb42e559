/*
 * Callback run by the watchdog thread on each registered listener every tick.
 */
package drarania.util;

public interface TickListener {
   void tick();
}
