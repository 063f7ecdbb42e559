package drarania.connection.preflight;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

import drarania.util.Logger;

class UdpReachabilityTesterTest {

	@Test
	void probesThatFailBeforeTheTestWaitsStillEndIt() {
		// the name does not resolve, so each probe reports at once
		assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> new UdpReachabilityTester("nosuch.invalid", 1194, Logger.getInstance()).runTest()));
	}
}
