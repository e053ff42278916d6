package com.lanteza.sigma.multi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanteza.sigma.multi.ingest.HttpClient;
import com.lanteza.sigma.multi.ingest.model.AuthenticationResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

class SigmaTest extends WithKeyServer {
	@Test
	void mainPrintsTheIngestedKeyAndTheStreamName() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Sigma.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().matches("(?s).*\nKey: [0-9a-f]{32}\nlive_vtv1_2000\n"), printed.toString());
	}

	@Test
	void makeRequestPostsWithABodyAndGetsWithout() throws IOException {
		String login = "http://staging.drm-provider.example:8080/user/login";
		HashMap<String, String> headers = new HashMap<>();
		headers.put("content-type", "application/json");
		String answer = HttpClient.makeRequest(login, headers, "{\"email\":\"user@mail.example\",\"password\":\"<PASSWORD>\"}");
		assertNotNull(AuthenticationResponse.createFromJson(answer).getAccessToken());
		assertEquals("Method not allowed", HttpClient.makeRequest(login, headers, null));
	}
}
