/*
 * Dispatches connection event payloads to the ConnectionManager given to the constructor, matching
 * the payload value against fixed strings. "connected", "error" and "reconnecting" each call one
 * manager method, and other values are only logged. When the debug console is enabled, every call
 * first logs a backtrace.
 */
package drarania.connection;

import drarania.Drarania;
import drarania.events.Payload;
import drarania.events.PayloadListener;
import drarania.util.Logger;

final class ConnectionEventHandler extends PayloadListener {
   private Logger logger = Logger.getInstance();
   private ConnectionManager manager;

   public ConnectionEventHandler(ConnectionManager manager) {
      this.manager = manager;
   }

   @Override
   public final void onPayload(Payload payload) {
      if (Drarania.getConfig().isDebugConsole()) {
         Logger.logWithBacktrace(this);
      }

      // A null payload or null value is dropped silently, with nothing logged.
      if (payload != null && payload.getValue() != null) {
         if (payload.getValue().equals("connected")) {
            manager.onConnected();
         } else if (payload.getValue().equals("error")) {
            // "error" hands off to recovery without logging here.
            manager.startRecoveryThread();
         } else if (payload.getValue().equals("addroutes")) {
            this.logger.logLine("ConnectionManager: Adding routes.");
         } else if (payload.getValue().equals("assignip")) {
            this.logger.logLine("ConnectionManager: Assigning ip to the peer.");
         } else if (payload.getValue().equals("reconnecting")) {
            this.logger.logLine("Handling reconnect state");
            manager.restoreConnection();
         } else {
            // Any unrecognised value is logged, and no manager method is called.
            this.logger.logLine("ConnectionManager: Unhandled event: " + payload.getValue());
         }
      }

   }
}
