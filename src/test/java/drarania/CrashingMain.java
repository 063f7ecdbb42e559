package drarania;

/**
 * Selects the developer item "Trigger NPE" under the handler Drarania.main installs, in a JVM of
 * its own, since the handler ends the JVM.
 */
final class CrashingMain {
	public static void main(String[] args) {
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionLogger());
		new CrashTestListener(null).widgetSelected(null);
	}
}
