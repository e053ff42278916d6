/*
 * Synchronous wrapper over Apache HttpClient. Each call builds a GET or a POST, copies the header
 * map onto it, sends it with a fresh default client and returns the response body as a string.
 * makeRequest chooses POST when a body is given and GET when the body is null.
 */
package com.lanteza.sigma.multi.ingest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HttpClient {
	
	public static String makeRequest(String url, HashMap<String, String> headers, String body) throws IOException {
		if (body != null) {
			return HttpClient.postRequest(url, headers, body);
		}
		
		return HttpClient.getRequest(url, headers);
	}
	
	public static String postRequest (String url, HashMap<String, String> headers, String body) throws IOException {
			
		HttpPost postRequest = new HttpPost(url);
		
		// Callers supply content-type through the header map; the body text is encoded with
		// StringEntity's default charset.
		postRequest.setEntity(new StringEntity(body));
		
		
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			postRequest.addHeader(entry.getKey(), entry.getValue());
		}
		
		
		// The client and the response are both closed when the block exits, so the body has to be
		// read inside it. The body is returned whatever the status code, and only transport or
		// read failures throw IOException.
		try (CloseableHttpClient httpClient = HttpClients.createDefault();
		         CloseableHttpResponse response = httpClient.execute(postRequest)) {
			
			return EntityUtils.toString(response.getEntity());
			

		}
		
		
	}
	
	public static String getRequest (String url, HashMap<String, String> headers) throws IOException {

		HttpGet getRequest = new HttpGet(url);
		
		
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			getRequest.addHeader(entry.getKey(), entry.getValue());
		}
		
		
		try (CloseableHttpClient httpClient = HttpClients.createDefault();
		         CloseableHttpResponse response = httpClient.execute(getRequest)) {
			
			return EntityUtils.toString(response.getEntity());

		}
		
		
	}
}
