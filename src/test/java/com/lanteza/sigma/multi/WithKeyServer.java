package com.lanteza.sigma.multi;

import java.io.IOException;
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
}
