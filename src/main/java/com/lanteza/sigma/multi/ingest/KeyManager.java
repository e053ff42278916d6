/*
 * Fetches content keys per asset from the key service for the DRM module and caches them.
 * keyInfoByAssetName normalises the asset name by removing the extension and then applying the
 * configured pattern. It returns the cached KeyInfo or ingests a new one. Ingesting reuses the
 * stored access token; if there is no token or the request fails, it logs in once and retries.
 * Endpoints, credentials, merchant, app ID and pattern all come from the SigmaConfig built in the
 * constructor.
 */
package com.lanteza.sigma.multi.ingest;

import com.lanteza.sigma.multi.ingest.model.AuthenticationResponse;
import com.lanteza.sigma.multi.ingest.model.IngestRequest;
import com.lanteza.sigma.multi.ingest.model.IngestResponse;
import com.lanteza.sigma.multi.ingest.model.KeyInfo;
import com.lanteza.sigma.multi.utils.SigmaConfig;
import com.lanteza.sigma.multi.utils.SigmaUtils;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeyManager {
	/**
	 * Maps each normalised asset ID to its key; the map also serves as the lock that serialises
	 * lookups.
	 */
	private HashMap<String, KeyInfo> keystore = new HashMap<>();
	private WMSLogger logger;
	private SigmaConfig config;
	
	/**
	 * Null until the first successful login, and replaced on every later login.
	 */
	private String accessToken = null;

	public SigmaConfig getConfig() {
		return config;
	}

	public void setConfig(SigmaConfig config) {
		this.config = config;
	}

	public KeyManager(IApplicationInstance appInstance, WMSLogger logger) {
		this.logger = logger;
		this.config = new SigmaConfig(appInstance);
	}
	
	public KeyInfo keyInfoByAssetName(String assetName, String mode) {
		// The whole lookup, network calls included, runs under this lock. Concurrent callbacks for
		// a new asset therefore ingest it only once, while other lookups wait.
		synchronized (this.keystore) {
			
			String assetId = this.assetFromPattern(assetName);
			

			KeyInfo keyInfo = this.keystore.get(assetId);
			if (keyInfo == null) {
				keyInfo = this.ingestKey(assetId, mode);
				// A failed ingest stores null, which get treats as a miss, so the next lookup
				// tries again.
				this.keystore.put(assetId, keyInfo);
			}

			return keyInfo;

		}
	}
	
	private AuthenticationResponse authenticate() {
		HashMap<String, String> headers = new HashMap<>();
		
		headers.put("content-type", "application/json");

		try {	
			HashMap<String, String> body = new HashMap<>();
			body.put("email", this.config.userName);
			body.put("password", this.config.password);
			
			String res = HttpClient.postRequest(this.config.authenUrl(), headers, SigmaUtils.jsonObject2String(body));
			
			return AuthenticationResponse.createFromJson(res);

		} catch (IOException e) {
			this.logger.error(e.toString());
			e.printStackTrace();
		}
		return null;
	}
	
	private IngestResponse ingestKey(String token, String assetName, String mode) {
		// This overload always requests keys of type "SEED".
		return this.ingestKey(token, assetName, "SEED", mode);
	}

	private IngestResponse ingestKey(String token, String assetName, String keyType, String mode) {
		
		IngestRequest ingest = new IngestRequest(assetName, keyType, mode);
		ingest.setMerchantId(this.config.merchant);
		ingest.setAppId(this.config.appId);

		HashMap<String, String> headers = new HashMap<>();

		headers.put("content-type", "application/json");
		headers.put("x-access-token", token);

		try {

			String res = HttpClient.postRequest(this.config.ingestUrl(), headers, ingest.toJson());
			
			return IngestResponse.createFromJson(res);

		} catch (IOException e) {
			this.logger.error(e.toString());
			e.printStackTrace();
		}
		return null;
	}
	
	private KeyInfo ingestKey(String assetName, String mode) {
		if (this.accessToken != null) {
			IngestResponse ingestResp = this.ingestKey(this.accessToken, assetName, mode);
			if (ingestResp != null) {
				return ingestResp.getKeyInfo();
			}
		} 
		
		// no token yet or the request failed: log in again and retry once
		AuthenticationResponse authResponse = this.authenticate();
		if (authResponse != null) {
			this.accessToken = authResponse.getAccessToken();
			
			IngestResponse ingestResp = this.ingestKey(this.accessToken, assetName, mode);
			if (ingestResp != null) {
				return ingestResp.getKeyInfo();
			}
		}
		
		return null;
	}
	
	private String assetFromPattern(String assetName) {
		String assetId = this.removeExtension(assetName);
		if (this.config.assetPattern == null) return assetId;
		
		try {
			// The pattern must have a capturing group, because group 1 becomes the asset ID; for
			// example, "live_(.*)_\\d+" turns "live_vtv1_2000" into "vtv1". A syntax error or a
			// pattern with no group throws, is caught and logged, and the extension-stripped name
			// is used instead, as it is when the pattern does not match.
			Pattern regPattern = Pattern.compile(this.config.assetPattern);
	        Matcher matcher = regPattern.matcher(assetId);
	        if (matcher.matches()) {
	        	return matcher.group(1);
	        }
		} catch (Exception ex) {
			this.logger.error("Asset not matched pattern");
		}
		
		return assetId;
	}
	
	private String removeExtension(String assetName) {
		
		try {
			// The greedy first group cuts at the last dot, so "a.b.c" gives "a.b"; a name without
			// a dot does not match and is returned unchanged.
			Pattern regPattern = Pattern.compile("(.*)\\.(.*)");
	        Matcher matcher = regPattern.matcher(assetName);
	        if (matcher.matches()) {
	        	return matcher.group(1);
	        }
		} catch (Exception ex) {
			this.logger.error("Asset not matched pattern");
		}
		
		return assetName;
	}

}
