// Stand-in for the streaming server's type of this name: only what the module calls. Not the server's code.
package com.lanteza.wms.httpstreamer.cupertinostreaming.util;

public class CupertinoEncInfo {
	private int encMethod;
	private String encUrl, encKeyFormat, encKeyFormatVersion;
	private byte[] encIVBytes, encKeyBytes;

	public int getEncMethod() {
		return encMethod;
	}

	public void setEncMethod(int encMethod) {
		this.encMethod = encMethod;
	}

	public String getEncUrl() {
		return encUrl;
	}

	public void setEncUrl(String encUrl) {
		this.encUrl = encUrl;
	}

	public byte[] getEncIVBytes() {
		return encIVBytes;
	}

	public void setEncIVBytes(byte[] encIVBytes) {
		this.encIVBytes = encIVBytes;
	}

	public String getEncKeyFormat() {
		return encKeyFormat;
	}

	public void setEncKeyFormat(String encKeyFormat) {
		this.encKeyFormat = encKeyFormat;
	}

	public byte[] getEncKeyBytes() {
		return encKeyBytes;
	}

	public void setEncKeyBytes(byte[] encKeyBytes) {
		this.encKeyBytes = encKeyBytes;
	}

	public String getEncKeyFormatVersion() {
		return encKeyFormatVersion;
	}

	public void setEncKeyFormatVersion(String encKeyFormatVersion) {
		this.encKeyFormatVersion = encKeyFormatVersion;
	}
}
