/*
 * Runs a standalone check of the key service. main logs in with fixed credentials and passes the
 * returned access token to ingestKey, which requests a SEED key for one LIVE asset; main then
 * prints that key. Both helpers return null when the POST throws, and main stops at the first
 * null. It then shows how the extension-stripping regex splits a stream name.
 */
package com.lanteza.sigma.multi;

import com.lanteza.sigma.multi.ingest.HttpClient;
import com.lanteza.sigma.multi.ingest.model.AuthenticationResponse;
import com.lanteza.sigma.multi.ingest.model.IngestRequest;
import com.lanteza.sigma.multi.ingest.model.IngestResponse;
import com.lanteza.sigma.multi.utils.SigmaUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Sigma {

	private static AuthenticationResponse authenticate() {
		HashMap<String, String> headers = new HashMap<>();
		
		headers.put("content-type", "application/json");
		

		try {	
			HashMap<String, String> body = new HashMap<>();
			body.put("email", "user@mail.example");
			body.put("password", "<PASSWORD>");
			
			// The JSON response is parsed as it comes back; only an IOException from the POST
			// leads to the null return below.
			String res = HttpClient.postRequest("http://staging.drm-provider.example:8080/user/login", headers, SigmaUtils.jsonObject2String(body));
			
			return AuthenticationResponse.createFromJson(res);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static IngestResponse ingestKey(String token, String merchant, String appId, String assetName, String keyType) {
		
		IngestRequest ingest = new IngestRequest(assetName, keyType, "LIVE");
		ingest.setMerchantId(merchant);
		ingest.setAppId(appId);

		HashMap<String, String> headers = new HashMap<>();

		headers.put("content-type", "application/json");
		// The token returned by authenticate travels in this header; without it the ingest request
		// carries no credentials.
		headers.put("x-access-token", token);

		try {

			String res = HttpClient.postRequest("http://staging.drm-provider.example:8080/proxy/asset/ingest", headers, ingest.toJson());
			
			System.out.println(res);
			
			return IngestResponse.createFromJson(res);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static void main(String[] args) {
		AuthenticationResponse authenObj = authenticate();
		if (authenObj != null) {
			IngestResponse ingestData = ingestKey(authenObj.getAccessToken(), "<MERCHANT_ID>", "<APP_ID>", "vtv1_test8","SEED");
			if (ingestData != null) System.out.println("Key: " + ingestData.getKeyInfo().getKey());
		}
		
		// The first group is greedy, so it takes everything up to the last dot:
		// "live_vtv1_2000.stream" prints "live_vtv1_2000", and "a.b.c" would give "a.b".
		Pattern regPattern = Pattern.compile("(.*)\\.(.*)");
        Matcher matcher = regPattern.matcher("live_vtv1_2000.stream");
        if (matcher.matches()) {
        	System.out.println(matcher.group(1));
        }

	}

}
