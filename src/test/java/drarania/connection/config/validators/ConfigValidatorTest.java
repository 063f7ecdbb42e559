package drarania.connection.config.validators;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.jupiter.api.Test;

import drarania.connection.config.FixedConfig;
import drarania.connection.config.Protocol;

/** The probes the preflight runs on each server of the list. */
class ConfigValidatorTest {

	@Test
	void serversThatGiveNoAnswerAreRejectedWithoutHanging() throws Exception {
		// a TCP server that takes the connection and never answers
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(15),
					() -> new FixedConfig("127.0.0.1", silent.getLocalPort(), Protocol.TCP).validate()));
		}
		// a UDP server whose name does not resolve: each probe fails before the test waits
		assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> new FixedConfig("nosuch.invalid", 1194, Protocol.UDP).validate()));
	}
}
