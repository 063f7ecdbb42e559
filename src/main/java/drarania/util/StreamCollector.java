package drarania.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;

/**
 * Collects a child process's output into a String.
 */
final class StreamCollector extends Thread {

   private final InputStream source;
   private String output = "";

   StreamCollector(InputStream source) {
      this.source = source;
      setDaemon(true);
   }

   public void run() {
      try {
         output = IOUtils.toString(source, Charset.defaultCharset());
      } catch (IOException e) {
         ProcessUtility.log.logError("Could not read process output", e);
      }
   }

   /**
    * Waits for the end of the stream, so the output is whole.
    */
   String getOutput() throws InterruptedException {
      join();
      return output;
   }
}
