/*
 * Runs external commands through Runtime.exec and routes their output into the shared logger
 * through StreamPumper threads, each wrapping log.getOutputStream in a PrintStream. startProcess
 * returns at once with the pumpers running; executeAndWait blocks and turns a non-zero exit code
 * into ProcessException; runForOutput also blocks but gathers standard output with a
 * StreamCollector and returns it. With a positive timeOut, runForOutput schedules a
 * ProcessTimeoutTask on a Timer and, when the waiting thread is interrupted while the shared flag
 * is set, destroys the process.
 */
package drarania.util;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

public class ProcessUtility {
   static final Logger log = Logger.getInstance();

   public static void execute(String[] command) throws IOException, InterruptedException, ProcessException {
      // A null directory makes exec use the JVM's working directory.
      executeAndWait(command, null);
   }

   public static Process startProcess(String[] command, File dir) throws IOException {
      return startProcess(command, dir, "out", "err");
   }


   public static Process startProcess(String[] command, File dir, String outputCaption, String errorCaption) throws IOException {
      // Needed before the log line, which calls getAbsolutePath on dir and would fail on null.
      if (dir == null) {
         dir = new File(Environment.getCurrentDirectory());
      }

      log.logLine("Executing command '" + Arrays.toString(command) + "' in folder " + dir.getAbsolutePath());
      Process process = Runtime.getRuntime().exec(command, null, dir);
      StreamPumper outputPumper = new StreamPumper(process.getInputStream(), new PrintStream(log.getOutputStream()),
              outputCaption);
      StreamPumper errorPumper = new StreamPumper(process.getErrorStream(), new PrintStream(log.getOutputStream()),
              errorCaption);
      // The caller receives the running Process and decides when to wait for or destroy it.
      outputPumper.start();
      errorPumper.start();
      return process;
   }

   public static void executeAndWait(String[] command, File dir) throws IOException, InterruptedException, ProcessException {
      log.logLine("Executing command: " + Arrays.toString(command));
      Process process = Runtime.getRuntime().exec(command, null, dir);
      StreamPumper outputPumper = new StreamPumper(process.getInputStream(), new PrintStream(log.getOutputStream()),
              "OUTPUT");
      StreamPumper errorPumper = new StreamPumper(process.getErrorStream(), new PrintStream(log.getOutputStream()),
              "ERROR");
      // Draining both pipes on their own threads before waitFor keeps a chatty child from blocking
      // on a full pipe buffer. waitFor does not join the pumpers, so their last lines may be
      // logged after this returns.
      outputPumper.start();
      errorPumper.start();
      int exitCode = process.waitFor();
      if (0 != exitCode) {
         // The message is the array as Arrays.toString prints it, for example [ls, -l], together
         // with the exit code.
         throw new ProcessException(Arrays.toString(command), exitCode);
      }
   }

   public static String runForOutput(String cmd) throws IOException, InterruptedException, ProcessException {
      // Delegates with a null directory and timeOut 0, which means no timer and an unbounded wait.
      return runForOutput(cmd, null, 0);
   }

   public static String runForOutput(String[] command) throws IOException,
           InterruptedException, ProcessException {
      return runForOutput(command, null, 0);
   }

   private static String runForOutput(String[] command, File dir, int timeOut) throws IOException, InterruptedException,
           ProcessException {
      log.logLine("Executing command: " + Arrays.toString(command));

      Timer timer = null;
      AtomicBoolean timedOut = new AtomicBoolean(false);
      Thread callingThread = Thread.currentThread();

      // A command that cannot start throws before any timer exists.
      Process process = Runtime.getRuntime().exec(command, null, dir);

      if (timeOut > 0) {
         timer = new Timer();
         // Timer.schedule takes milliseconds, so timeOut 1000 arms the task one second after the
         // process started. The task gets the shared flag and this thread, the one that blocks in
         // waitFor.
         timer.schedule(new ProcessTimeoutTask(timedOut, callingThread), timeOut);
      }

      // Standard output is kept for the return value, while standard error only goes to the log.
      StreamCollector outputCollector = new StreamCollector(process.getInputStream());
      StreamPumper errorPumper = new StreamPumper(process.getErrorStream(), new PrintStream(log.getOutputStream()),
              "ERROR");
      outputCollector.start();
      errorPumper.start();
      int result = 0;
      try {
         result = process.waitFor();
      } catch (InterruptedException e) {
         // The interrupt is rethrown only while timedOut is still false. Otherwise the command is
         // stopped, result stays 0, and whatever output was collected is returned without a
         // ProcessException.
         if (!timedOut.get()) {
            throw e;
         }
         process.destroy();
      }
      if (timer != null) {
         // Cancelling ends the Timer's non-daemon thread and stops the task from firing after a
         // normal exit.
         timer.cancel();
      }

      if (0 != result) {
         throw new ProcessException(Arrays.toString(command), result);
      }

      log.logLine("Output for: '" + Arrays.toString(command) + "' was: " + outputCollector.getOutput());
      return outputCollector.getOutput();
   }

   /**
    * Same flow as the array form, but exec splits cmdText on whitespace.
    */
   public static String runForOutput(String cmdText, File dir, int timeOut) throws IOException, InterruptedException, ProcessException {
      log.logLine("Executing command: " + cmdText);

      Timer timer = null;
      AtomicBoolean timedOut = new AtomicBoolean(false);
      Thread callingThread = Thread.currentThread();

      // Splitting ignores quotes, so echo 'a b' passes 'a and b' as two separate arguments.
      Process process = Runtime.getRuntime().exec(cmdText, null, dir);

      if (timeOut > 0) {
         timer = new Timer();
         timer.schedule(new ProcessTimeoutTask(timedOut, callingThread), timeOut);
      }

      StreamCollector outputCollector = new StreamCollector(process.getInputStream());
      StreamPumper errorPumper = new StreamPumper(process.getErrorStream(), new PrintStream(log.getOutputStream()),
              "ERROR");
      outputCollector.start();
      errorPumper.start();
      int result = 0;
      try {
         result = process.waitFor();
      } catch (InterruptedException e) {
         if (!timedOut.get()) {
            throw e;
         }
         process.destroy();
      }

      if (timer != null) {
         timer.cancel();
      }

      if (0 != result) {
         throw new ProcessException(cmdText, result);
      }

      log.logLine("Output for: '" + cmdText + "' was: " + outputCollector.getOutput());
      return outputCollector.getOutput();
   }

   public static void main(String[] args) throws IOException, InterruptedException, ProcessException {
      // Manual check: two ten-second sleeps under a one-second limit, one sleep without a limit,
      // then dir with and without a limit.
      String cmd = "sleep 10";
      String[] cmdArray = new String[] { "sleep", "10" };
      runForOutput(cmdArray, null, 1000);
      runForOutput(cmd, null, 1000);
      cmd = "sleep 10";
      runForOutput(cmd, null, 0);
      cmd = "dir";
      runForOutput(cmd, null, 0);
      runForOutput(cmd, null, 2000);
   }
}
