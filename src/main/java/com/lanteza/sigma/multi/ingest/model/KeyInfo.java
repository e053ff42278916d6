/*
 * Keeps the key material and license URLs for one asset, together with a refresh timer.
 * updateRefreshTime starts the timer at the current second, and isExpire reports once the given
 * number of seconds has passed.
 */
package com.lanteza.sigma.multi.ingest.model;

public class KeyInfo {

	private int keyExpireTime;
	private int keyRotationTime;
	private long refreshTime; // in seconds
	private long startTime; // in seconds, set when the refresh time is updated
	private String assetId;
	private String keyId;
	private String key;
	private byte[] widevinePssh;
	private byte[] playreadyChecksum;
	private String playreadyUrl;
	private String fairplayUrl;
	private String sigmaUrl;

	public KeyInfo() {
	}

	
	public String getPlayreadyUrl() {
		return playreadyUrl;
	}


	public void setPlayreadyUrl(String playreadyUrl) {
		this.playreadyUrl = playreadyUrl;
	}


	public String getFairplayUrl() {
		return fairplayUrl;
	}


	public void setFairplayUrl(String fairplayUrl) {
		this.fairplayUrl = fairplayUrl;
	}


	public int getKeyExpireTime() {
		return keyExpireTime;
	}

	public void setKeyExpireTime(int keyExpireTime) {
		this.keyExpireTime = keyExpireTime;
	}

	public int getKeyRotationTime() {
		return keyRotationTime;
	}

	public void setKeyRotationTime(int keyRotationTime) {
		this.keyRotationTime = keyRotationTime;
	}

	public String getAssetId() {
		return assetId;
	}

	public void setAssetId(String assetId) {
		this.assetId = assetId;
	}

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public byte[] getWidevinePssh() {
		return widevinePssh;
	}

	public void setWidevinePssh(byte[] widevinePssh) {
		this.widevinePssh = widevinePssh;
	}

	public byte[] getPlayreadyChecksum() {
		return playreadyChecksum;
	}

	public void setPlayreadyChecksum(byte[] playreadyChecksum) {
		this.playreadyChecksum = playreadyChecksum;
	}

	public String getSigmaUrl() {
		return sigmaUrl;
	}

	public void setSigmaUrl(String sigmaUrl) {
		this.sigmaUrl = sigmaUrl;
	}

	/**
	 * Takes the interval in seconds and records the current time, in whole epoch seconds, as the
	 * start; a later call restarts the interval.
	 */
	public void updateRefreshTime(long time) {
		refreshTime = time;
		startTime = System.currentTimeMillis() / 1000L;
	}

	/**
	 * True once the current second reaches startTime + refreshTime. For example,
	 * updateRefreshTime(300) at second 1000 makes it true from second 1300 on. Before any update
	 * both values are 0, so it returns true, and a refresh time of 0 or less counts as expired at
	 * once.
	 */
	public boolean isExpire() {
		return System.currentTimeMillis() / 1000L >= startTime + refreshTime;
	}
}
