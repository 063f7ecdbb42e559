package drarania.util;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

/**
 * The process's working directory, through libc. The JVM cannot change it by itself, and a child
 * process started without a directory inherits it.
 */
public final class POSIX {

   private interface LibC extends Library {
      LibC INSTANCE = Native.load("c", LibC.class);

      int chdir(String path);

      Pointer getcwd(byte[] buf, NativeLong size);
   }

   public static String getcwd() {
      byte[] buf = new byte[4096];
      LibC.INSTANCE.getcwd(buf, new NativeLong(buf.length));
      return Native.toString(buf);
   }

   public static int chdir(String path) {
      return LibC.INSTANCE.chdir(path);
   }
}
