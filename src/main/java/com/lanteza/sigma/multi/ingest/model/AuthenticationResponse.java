/*
 * Holds the uid, access token and url parsed from an authentication reply; callers get an instance
 * through createFromJson and then read the values with the getters.
 */
package com.lanteza.sigma.multi.ingest.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/*
 * This class is used to extract UID, access token, etc after authentication
 */
public class AuthenticationResponse {

	private String uid;
	private String accessToken;
	private String url;

	public AuthenticationResponse() {
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Binds only uid, accessToken and url through the setters, because unknown properties are
	 * ignored. On malformed JSON it prints the stack trace and returns null, so callers must check
	 * for null. The JsonMappingException catch has to come before the JsonProcessingException
	 * catch because it is a subclass.
	 */
	public static AuthenticationResponse createFromJson(String jsonString) {

		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		AuthenticationResponse authenticationObject = null;

		try {
			authenticationObject = mapper.readValue(jsonString, AuthenticationResponse.class);
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return authenticationObject;
	}
}
