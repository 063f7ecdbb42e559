package drarania.util;

/**
 * Thrown when an external command ends with a nonzero exit code.
 */
public class ProcessException extends Exception {

   public final int exitCode;

   public ProcessException(String command, int exitCode) {
      super("Command " + command + " exited with code " + exitCode);
      this.exitCode = exitCode;
   }
}
