/*
 * Receives the native reopen call. On the UI thread it forwards the call as an SWT.Activate event
 * with detail 1 through Display's non-public sendEvent, which is reached by reflection with
 * setAccessible. Off the UI thread Display.getCurrent is null, and only the log line is written.
 * Other selectors are ignored, and the int overload widens to the long one.
 */
package drarania;

import java.lang.reflect.Method;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

class ReopenHookObject {
    public ReopenHookObject() { }

    public int actionProc(int id, int sel, int edge, int arg2) {
        return (int) actionProc((long) id, (long) sel, (long) edge, (long) arg2);
    }

    public long actionProc(long id, long sel, long edge, long arg2) {
    	Display display = Display.getCurrent();
        if (sel == CocoaUIEnhancer.sel_applicationShouldHandleReopen_) {
            Event evt = new Event();
            evt.detail = 1;
            Drarania.getLogger().logLine( "reopen handler" ); 
            if (display != null) {
                try {
                    Method sendEvent = Display.class.getDeclaredMethod("sendEvent", new Class[] {Integer.TYPE, Event.class});
                    sendEvent.setAccessible(true);
                    sendEvent.invoke(display, new Object[] {SWT.Activate, evt});
                } catch(Exception e) {
                    throw new IllegalStateException(e);
                }
            }

        }
    	return 0x63L;
    }

}
