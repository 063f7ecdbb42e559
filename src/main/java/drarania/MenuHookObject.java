/*
 * Receives native calls for the About and Preferences menu methods and runs the matching listener
 * with a null event. The int overload serves 32-bit callbacks by widening to the long one, and
 * both selectors get the same return constant.
 */
package drarania;

import org.eclipse.swt.widgets.Listener;

class MenuHookObject {
    final Listener about, pref;

    public MenuHookObject(Listener aboutListener, Listener prefListener) {
        about = aboutListener;
        pref = prefListener;
    }

    public int actionProc(int id, int sel, int arg0) {
        return (int) actionProc((long) id, (long) sel, (long) arg0);
    }

    public long actionProc(long id, long sel, long arg0) {
    	if (sel == CocoaUIEnhancer.sel_aboutMenuItemSelected_) {
            about.handleEvent(null);
        } else if (sel == CocoaUIEnhancer.sel_preferencesMenuItemSelected_) {
            pref.handleEvent(null);
        }

    	return 0x63L;
    }

}
