/*
 * Turns the JSON reply of an ingest call into an error code plus a KeyInfo. createFromJson walks
 * the parsed tree with the SigmaUtils path readers: it reads ec from the root and the key fields,
 * pssh data, checksum and URLs from under data. It returns null only when the text cannot be
 * parsed.
 */
package com.lanteza.sigma.multi.ingest.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanteza.sigma.multi.utils.SigmaUtils;
import com.lanteza.util.Base64;

import java.util.Arrays;

public class IngestResponse {

	private int ec;
	private KeyInfo keyInfo;

	public IngestResponse() {
	}

	public static IngestResponse createFromJson(String jsonString) {
		// convert JSON content to POJO

		ObjectMapper mapper = new ObjectMapper();
		IngestResponse ingestResponse = new IngestResponse();

		try {
			JsonNode root = mapper.readTree(jsonString);
			// Missing numeric fields fall back to 0, so an absent ec cannot be told apart from an
			// ec of 0.
			ingestResponse.setEc(SigmaUtils.readJsonIntegerByPath(root, new String[] { "ec" }, 0));
			KeyInfo keyInfo = new KeyInfo();
			keyInfo.setKeyExpireTime(
					SigmaUtils.readJsonIntegerByPath(root, new String[] { "data", "keyExpireTime" }, 0));
			keyInfo.setKeyRotationTime(
					SigmaUtils.readJsonIntegerByPath(root, new String[] { "data", "keyRotationTime" }, 0));
			keyInfo.setAssetId(SigmaUtils.readJsonTextByPath(root, new String[] { "data", "assetId" }, ""));
			keyInfo.setKeyId(SigmaUtils.readJsonTextByPath(root, new String[] { "data", "keyId" }, ""));
			keyInfo.setKey(SigmaUtils.readJsonTextByPath(root, new String[] { "data", "key" }, ""));
			// The default is null rather than "", so a missing entry reaches Base64.decode as
			// null.
			String widevinePssh = SigmaUtils.readJsonTextByPath(root,
					new String[] { "data", "cencResponse", "systemId", "edef8ba9-79d6-4ace-a3c8-27dcd51d21ed", "psshBoxContent" }, null);
			byte[] widevineBuff = Base64.decode(widevinePssh);
			// Drops the first 32 bytes of the decoded box and keeps the rest. For an 80-byte
			// buffer, the stored array is bytes 32 to 79, which is 48 bytes long. A buffer shorter
			// than 32 bytes makes copyOfRange throw IllegalArgumentException, which neither catch
			// block handles.
			keyInfo.setWidevinePssh(Arrays.copyOfRange(widevineBuff, 32, widevineBuff.length));
			String playreadyChecksum = SigmaUtils.readJsonTextByPath(root,
					new String[] { "data", "cencResponse", "systemId", "9A04F079-9840-4286-AB92-E65BE0885F95", "checksum" },
					null);
			keyInfo.setPlayreadyChecksum(Base64.decode(playreadyChecksum));
			keyInfo.setFairplayUrl(SigmaUtils.readJsonTextByPath(root,
					new String[] { "data", "cencResponse", "systemId", "fairplay", "uri" }, ""));
			keyInfo.setSigmaUrl(SigmaUtils.readJsonTextByPath(root,
					new String[] { "data", "cencResponse", "systemId", "sigma", "uri" }, ""));
			ingestResponse.setKeyInfo(keyInfo);
		} catch (JsonMappingException e) {
			e.printStackTrace();
			// A parse failure discards the partly filled object, so callers get null.
			ingestResponse = null;
		} catch (JsonProcessingException e) {
			e.printStackTrace();
			ingestResponse = null;
		}

		return ingestResponse;
	}

	public int getEc() {
		return ec;
	}

	public void setEc(int ec) {
		this.ec = ec;
	}

	public KeyInfo getKeyInfo() {
		return keyInfo;
	}

	public void setKeyInfo(KeyInfo keyInfo) {
		this.keyInfo = keyInfo;
	}
}
