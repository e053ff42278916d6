// Stand-in for the streaming server's type of this name: only what the module calls. Not the server's code.
package com.lanteza.wms.drm.cenc;

import java.util.LinkedHashMap;
import java.util.Map;

public class CencInfo {
	private int algorithm;
	private String KID;
	private byte[] encKeyBytes;
	private Map<String, CencDRMInfo> DRMs = new LinkedHashMap<>();

	public int getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(int algorithm) {
		this.algorithm = algorithm;
	}

	public String getKID() {
		return KID;
	}

	public void setKID(String KID) {
		this.KID = KID;
	}

	public byte[] getEncKeyBytes() {
		return encKeyBytes;
	}

	public void setEncKeyBytes(byte[] encKeyBytes) {
		this.encKeyBytes = encKeyBytes;
	}

	public Map<String, CencDRMInfo> getDRMs() {
		return DRMs;
	}

	public void addDRM(String name, CencDRMInfo info) {
		DRMs.put(name, info);
	}
}
