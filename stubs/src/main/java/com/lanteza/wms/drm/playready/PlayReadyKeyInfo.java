// Stand-in for the streaming server's type of this name: only what the module calls. Not the server's code.
package com.lanteza.wms.drm.playready;

public class PlayReadyKeyInfo {
	private String licenseURL;
	private byte[] checksum, keyId, contentKey;

	public String getLicenseURL() {
		return licenseURL;
	}

	public void setLicenseURL(String licenseURL) {
		this.licenseURL = licenseURL;
	}

	public byte[] getChecksum() {
		return checksum;
	}

	public void setChecksum(byte[] checksum) {
		this.checksum = checksum;
	}

	public byte[] getKeyId() {
		return keyId;
	}

	public void setKeyId(byte[] keyId) {
		this.keyId = keyId;
	}

	public byte[] getContentKey() {
		return contentKey;
	}

	public void setContentKey(byte[] contentKey) {
		this.contentKey = contentKey;
	}
}
