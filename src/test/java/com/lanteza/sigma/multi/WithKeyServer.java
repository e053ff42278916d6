/*
 * Base for the test classes: it holds the key server for the class, and printed() captures console
 * output so tests can search the log lines.
 */
package com.lanteza.sigma.multi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import stubs.KeyServer;

// runs the key server replacement on port 8080, with Sigma's account, around each test class
abstract class WithKeyServer {
	static KeyServer server;

	@BeforeAll
	static void startKeyServer() throws IOException {
		server = new KeyServer(8080, Map.of("user@mail.example", "<PASSWORD>"));
	}

	@AfterAll
	static void stopKeyServer() {
		server.stop();
	}

	// what a run prints to standard output and standard error
	static String printed(Runnable run) {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		// Errors go into the same buffer, so output from both streams appears in the order it was
		// printed.
		System.setErr(System.out);
		try {
			run.run();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return printed.toString();
	}
}
