/*
 * Runs on its own thread and copies a process's standard output, line by line, into the
 * application log. It stops when the stream ends, after logging that the output was drained, or on
 * a read error. If the process is null, it returns at once.
 */
package drarania.connection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import drarania.Drarania;

public final class ProcessOutputReader extends Thread
{
    private final Process process;

    public ProcessOutputReader(String name, Process processReference)
    {
        super(name);
        process = processReference;
    }

    public final void run()
    {
        if (process == null)
        {
            return;
        }

        InputStreamReader isReader = new InputStreamReader(process.getInputStream());
        BufferedReader stdin = new BufferedReader(isReader);
        String line = "";

        while (line != null)
        {
            try
            {
                line = stdin.readLine();

                if (line != null)
                {
                    // Timestamps are switched off only while the process's own line is written,
                    // then switched back on.
                    Drarania.getLogger().setTimestampsEnabled(false);
                    Drarania.getLogger().writeLine(line);
                    Drarania.getLogger().setTimestampsEnabled(true);
                }
                else
                {
                    Drarania.getLogger().logLine("output drained");
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();

                return;
            }
        }
    }
}
