/*
 * Hooks the macOS application menu for an SWT program: it retitles the About and Quit items with
 * the application name, points About and Preferences at new Objective-C selectors, and adds those
 * selectors plus the reopen message as methods on SWT's application delegate class. Every Cocoa
 * class and call is reached by name through reflection. The selector values sit in static fields
 * that MenuHookObject and ReopenHookObject compare against when the native side calls back. Quit
 * is handled separately, as an SWT.Close listener on the display.
 */
package drarania;

import java.lang.reflect.Method;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.C;
import org.eclipse.swt.internal.Callback;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;

public class CocoaUIEnhancer  {
	private final String appName;
	
    public CocoaUIEnhancer(String name) {
    	this.appName = name;
	}

	/**
	 * Exceptions from initialize arrive unwrapped through sneakyThrow and are wrapped here in
	 * IllegalStateException; an Error passes through as is.
	 */
	public void hookApplicationMenu(final Display display, Listener quit, final Listener about, final Listener pref) {

    	final MenuHookObject proc = new MenuHookObject(about, pref);
    	final ReopenHookObject proc4 = new ReopenHookObject();
        try {
            initialize(proc, proc4);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        if(!display.isDisposed()) {
        	display.addListener(SWT.Close, quit);
        }

        // Frees the native callback behind the About and Preferences methods when the display is
        // disposed.
        display.disposeExec(new Runnable() {
			public void run() {
            	invoke(proc3Args, "dispose");
			}
        });
    }
    
    /************************** Private stuff */

    private static final long kAboutMenuItem = 0;
    /**
     * Like kAboutMenuItem, these are positions in the application submenu passed to itemAtIndex.
     */
    private static final long kPreferencesMenuItem = 2;
    private static final long kQuitMenuItem = 10;

    /**
     * Selector values from the Objective-C runtime. They are zero until initialize registers them,
     * and static so that the hook objects can compare an incoming selector against them.
     */
    static long sel_toolbarButtonClicked_,
                sel_preferencesMenuItemSelected_,
                sel_aboutMenuItemSelected_,
                sel_applicationShouldHandleReopen_;
    /**
     * The native callbacks whose addresses are installed as the delegate's method implementations;
     * static fields keep them referenced after initialize returns.
     */
    static Callback proc3Args,
    		        proc4Args;

    /**
     * Order matters: selectors are registered, the callback address is fetched, and only then is
     * the method added to the delegate class and the menu items' actions set to those selectors. A
     * zero callback address raises SWT.ERROR_NO_MORE_CALLBACKS, and any Throwable is rethrown
     * unchanged.
     */
    private void initialize(final Object proc, Object reopenProc) {
        try {
        	final Class OS = classForName("org.eclipse.swt.internal.cocoa.OS");

        	// The three menu selectors are registered together, so testing one tells whether all
        	// are set.
        	if (sel_toolbarButtonClicked_ == 0) {
        		sel_toolbarButtonClicked_ = registerName(OS, "toolbarButtonClicked:");
        		sel_preferencesMenuItemSelected_ = registerName(OS, "preferencesMenuItemSelected:");
        		sel_aboutMenuItemSelected_ = registerName(OS, "aboutMenuItemSelected:");
        	}

            // Creates a native entry point that calls proc.actionProc with three arguments;
            // MenuHookObject has both int and long versions for 32- and 64-bit pointers.
            proc3Args = new Callback(proc, "actionProc", 3);
            long proc3 = 0;
    		// getAddress is called reflectively and its result goes through convertToLong, so an
    		// int or a long return type both work; any other result becomes 0 and raises the
    		// error.
    		final Method m = Callback.class.getMethod("getAddress");
    		if ((proc3 = convertToLong(m.invoke(proc3Args))) == 0) SWT.error(SWT.ERROR_NO_MORE_CALLBACKS);

        	final Class NSMenu = classForName("org.eclipse.swt.internal.cocoa.NSMenu");
        	final Class NSMenuItem = classForName("org.eclipse.swt.internal.cocoa.NSMenuItem");
        	final Class NSString = classForName("org.eclipse.swt.internal.cocoa.NSString");
        	final Class NSApplication = classForName("org.eclipse.swt.internal.cocoa.NSApplication");

    		final long delegateJniRef = convertToLong(invoke(OS, "objc_lookUpClass", new Object[] { "SWTApplicationDelegate" }));
    		// Both menu selectors share one implementation; MenuHookObject tells them apart by the
    		// selector argument.
    		invoke(OS, "class_addMethod", new Object[] { wrapPointer(delegateJniRef), wrapPointer(sel_preferencesMenuItemSelected_), wrapPointer(proc3), "@:@" });
    		invoke(OS, "class_addMethod", new Object[] { wrapPointer(delegateJniRef), wrapPointer(sel_aboutMenuItemSelected_), wrapPointer(proc3), "@:@" });

        	final Object app = invoke(NSApplication, "sharedApplication");
        	final Object mainMenu = invoke(app, "mainMenu");
        	// Get drarania Menu Item
        	final Object mainMenuItem = invoke(NSMenu, mainMenu, "itemAtIndex", new Object[] { wrapPointer(0) });
        	final Object appMenu = invoke(mainMenuItem, "submenu");
        	// About
        	final Object aboutItem = invoke(NSMenu, appMenu, "itemAtIndex", new Object[] { wrapPointer(kAboutMenuItem) });
    		// With no application name, the About and Quit titles are left unchanged.
    		if (appName != null) {
                Object aboutTitle = invoke(NSString, "stringWith", new Object[] { "About " + appName });
                invoke(NSMenuItem, aboutItem, "setTitle", new Object[] { aboutTitle});
    		}

    		// Quit
    		if (appName != null) {
    			final Object quitItem = invoke(NSMenu, appMenu, "itemAtIndex", new Object[] { wrapPointer(kQuitMenuItem) });
    			Object quitTitle = invoke(NSString, "stringWith", new Object[] { "Quit " + appName });
    			invoke(NSMenuItem, quitItem, "setTitle", new Object[] { quitTitle});
    		}
    			
            Object prefsItem = invoke(NSMenu, appMenu, "itemAtIndex", new Object[] { wrapPointer(kPreferencesMenuItem) });            
    		// invoke matches the boxed Boolean to a boolean parameter.
    		Object[] enableOnActivate = {true};
            invoke(NSMenuItem, prefsItem, "setEnabled", enableOnActivate);

            // With the actions set to the new selectors, choosing either item runs the methods
            // added above.
            invoke(NSMenuItem, prefsItem, "setAction", new Object[] { wrapPointer(sel_preferencesMenuItemSelected_)});
            invoke(NSMenuItem, aboutItem, "setAction", new Object[] { wrapPointer(sel_aboutMenuItemSelected_)});
            
            // reopen handler
            if (sel_applicationShouldHandleReopen_ == 0) {
                sel_applicationShouldHandleReopen_ = registerName(OS, "applicationShouldHandleReopen:hasVisibleWindows:");
            }

            // A second callback with four arguments for the reopen message, matching
            // ReopenHookObject.actionProc.
            proc4Args = new Callback(reopenProc, "actionProc", 4);
            long proc4 = 0;
    		final Method reopenAddress = Callback.class.getMethod("getAddress");
    		if ((proc4 = convertToLong(reopenAddress.invoke(proc4Args))) == 0) SWT.error(SWT.ERROR_NO_MORE_CALLBACKS);

    		invoke(OS, "class_addMethod", new Object[] { wrapPointer(delegateJniRef), wrapPointer(sel_applicationShouldHandleReopen_), wrapPointer(proc4), "@:@c" });
        } catch (Throwable t) {
            sneakyThrow(t);
        }
    }

    private long registerName(final Class OS, final String name) {
        return convertToLong(invoke(OS, "sel_registerName", new Object[] { name }));
    }

    /**
     * Accepts the boxed int or long that 32- and 64-bit SWT return; null or any other type gives
     * 0.
     */
    private long convertToLong(Object object) {
        if (object instanceof Integer) {
            return ((Integer) object).longValue();
        }
        if (object instanceof Long) {
            return ((Long) object).longValue();
        }
        return 0;
    }

    /**
     * Boxes a pointer-sized value for the platform: a Long when C.PTR_SIZEOF is 8, otherwise an
     * Integer holding the low 32 bits.
     */
    private static Object wrapPointer(long value) {
        Class clazz = C.PTR_SIZEOF == 8 ? long.class : int.class;
        if (clazz == long.class) {
            return new Long(value);
        }
        return new Integer((int) value);
    }

    private static Object invoke(Class target, String method, Object[] args) {
        return invoke(target, null, method, args);
    }

    /**
     * Boxed Integer, Long, Byte and Boolean arguments are looked up as primitive parameter types,
     * and every other argument by its exact class, so a String matches only a String parameter. A
     * null object makes a static call. Any failure, including a null argument or a missing method,
     * becomes an IllegalStateException.
     */
    private static Object invoke(Class target, Object object, String method, Object[] args) {
        try {
            Class[] types = new Class[args.length];
            for (int i = 0; i < args.length; i++) {
                Class clazz = args[i].getClass();
                if (clazz == Integer.class) {
                    types[i] = int.class;
                } else if (clazz == Long.class) {
                    types[i] = long.class;
                } else if (clazz == Byte.class) {
                    types[i] = byte.class;
                } else if (clazz == Boolean.class) {
                    types[i] = boolean.class;
                } else {
                    types[i] = clazz;
                }
            }
            Method m = target.getMethod(method, types);
            return m.invoke(object, args);
        } catch(Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Class classForName(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object invoke(Class clazz, String method) {
        return invoke(clazz, method, (Class[]) null, (Object[]) null);
    }

    /**
     * getDeclaredMethod sees only methods declared on the class itself, not inherited ones; the
     * null receiver makes this a static call.
     */
    private Object invoke(Class clazz, String method, Class[] types, Object... args) {
        try {
            Method m = clazz.getDeclaredMethod(method, types);
            return m.invoke(null, args);
        } catch(Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Chosen over the Class overload only when the argument's static type is not Class; it calls a
     * no-argument method declared on the object's runtime class.
     */
    private Object invoke(final Object object, String method) {
        return invoke(object, method, null, (Object[]) null);
    }

    private Object invoke(final Object object, String method, Class[] types, Object... args) {
        try {
            Method m = object.getClass().getDeclaredMethod(method, types);
            return m.invoke(object, args);
        } catch(Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The cast to T is erased at runtime, so a checked Throwable escapes without being declared or
     * wrapped.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
