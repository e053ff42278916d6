/*
 * Tests the command-line Sigma.main and the ingest HTTP helpers directly against the key server
 * that WithKeyServer starts for the class.
 */
package com.lanteza.sigma.multi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanteza.sigma.multi.ingest.HttpClient;
import com.lanteza.sigma.multi.ingest.model.AuthenticationResponse;

import java.io.IOException;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

class SigmaTest extends WithKeyServer {
	@Test
	void mainPrintsTheIngestedKeyAndTheStreamName() {
		String printed = printed(() -> Sigma.main(new String[0]));
		// (?s) lets .* span lines, and the pattern must reach the very end, so the key line and
		// the stream name must be the last two lines printed.
		assertTrue(printed.matches("(?s).*\nKey: [0-9a-f]{32}\nlive_vtv1_2000\n"), printed);
	}

	@Test
	void makeRequestPostsWithABodyAndGetsWithout() throws IOException {
		String login = "http://staging.drm-provider.example:8080/user/login";
		HashMap<String, String> headers = new HashMap<>();
		headers.put("content-type", "application/json");
		String answer = HttpClient.makeRequest(login, headers, "{\"email\":\"user@mail.example\",\"password\":\"<PASSWORD>\"}");
		assertNotNull(AuthenticationResponse.createFromJson(answer).getAccessToken());
		// A null body makes a GET, which the server answers with 405; makeRequest returns that
		// body as text rather than throwing.
		assertEquals("Method not allowed", HttpClient.makeRequest(login, headers, null));
	}

	@Test
	void aLoginAnswerWithMoreFieldsStillGivesItsToken() {
		// Fields other than the token are ignored when parsing.
		assertEquals("t", AuthenticationResponse.createFromJson("{\"ec\":0,\"uid\":\"u\",\"accessToken\":\"t\"}").getAccessToken());
	}
}
