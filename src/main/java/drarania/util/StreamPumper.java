package drarania.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * Copies a child process's output line by line into a stream, each line tagged with a caption,
 * until the end of the stream.
 */
final class StreamPumper extends Thread {

   private final InputStream source;
   private final PrintStream target;
   private final String caption;

   StreamPumper(InputStream source, PrintStream target, String caption) {
      this.source = source;
      this.target = target;
      this.caption = caption;
      setDaemon(true);
   }

   public void run() {
      try {
         BufferedReader reader = new BufferedReader(new InputStreamReader(source));
         String line;
         while ((line = reader.readLine()) != null) {
            target.println(caption + ": " + line);
         }
      } catch (IOException e) {
         target.println(caption + ": " + e.getMessage());
      }
      target.flush();
   }
}
