package drarania.config;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 *
 * This Listener allows an SWT Event to disable any event that somehow
 * contain a character other than a dot outside the range from 
 *<tt>
 *	0
 *</tt> 
 *to 
 *<tt>
 *	9
 *</tt>.
 *
 */
final class NumericInputFilter implements Listener {

    NumericInputFilter(SettingsDialog settings) {
    }

    /**
     * Vetoes the whole insertion when any character is neither a digit nor a dot. Empty text
     * passes, and several dots are allowed.
     */
    public final void handleEvent(Event event) {
        char[] keys = event.text.toCharArray();

        for (int i = 0; i < keys.length; i++) {
            if (!('0' <= keys[i] && keys[i] <= '9')) {
                if (keys[i] != '.') {
                    event.doit = false;
                    return;
                }
                
            }
        }
    }
}
