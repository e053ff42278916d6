/*
 * Supplies content keys to the streaming server's encryption callbacks for DASH, Smooth Streaming
 * and HLS, for both live and VOD. Each callback builds an asset name from the application name and
 * the stream name, then asks the shared KeyManager for the key in "LIVE" or "VOD" mode. It writes
 * the key into the info object the server passed in. CENC callbacks go through applyKey2Cenc to
 * attach Widevine and PlayReady entries, Smooth Streaming fills PlayReady key info, and HLS picks
 * one of two key delivery setups from config. onAppStart must run before any callback because it
 * creates the keystore they all use.
 */
package com.lanteza.sigma.multi;

import com.lanteza.sigma.multi.ingest.KeyManager;
import com.lanteza.sigma.multi.ingest.model.KeyInfo;
import com.lanteza.util.BufferUtils;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.drm.cenc.CencDRMInfoPlayready;
import com.lanteza.wms.drm.cenc.CencDRMInfoWidevine;
import com.lanteza.wms.drm.cenc.CencInfo;
import com.lanteza.wms.drm.playready.PlayReadyKeyInfo;
import com.lanteza.wms.httpstreamer.cupertinostreaming.file.IHTTPStreamerCupertinoIndex;
import com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer.HTTPStreamerSessionCupertino;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.CupertinoEncInfo;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.file.IHTTPStreamerMPEGDashIndex;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.httpstreamer.HTTPStreamerSessionMPEGDash;
import com.lanteza.wms.httpstreamer.smoothstreaming.httpstreamer.HTTPStreamerSessionSmoothStreamer;
import com.lanteza.wms.module.ModuleBase;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizer;

public class SigmaMultiDrm extends ModuleBase {
	/**
	 * Created once per application start and shared by every callback; it caches keys per asset,
	 * so repeated chunks of one stream reuse the same key.
	 */
	private KeyManager keystore; // keystore
	private String appName;

	
	public void onAppStart(IApplicationInstance appInstance) {
		// Kept because the later callbacks only receive a stream name and need the application
		// name as the asset prefix.
		appName = appInstance.getApplication().getName();

		this.getLogger().info("SigmaMultiDrm - onAppStart " + this.appName);
		keystore = new KeyManager(appInstance, getLogger()); // init keystore
	}

	public void onAppStop(IApplicationInstance appInstance) {
		String fullname = appInstance.getApplication().getName() + "/" + appInstance.getName();
		this.getLogger().info("SigmaMultiDrm:onAppStop: " + fullname);
	}

	public void onHTTPMPEGDashEncryptionKeyLiveChunk(ILiveStreamPacketizer liveStreamPacketizer, String streamName,
			CencInfo cencInfo, long chunkId) {
		// For example, app "live" and stream "vtv1_2000.stream" give "live_vtv1_2000.stream";
		// KeyManager then strips the extension and applies the configured pattern.
		String assetName = this.appName + "_" +  streamName;
		KeyInfo keyInfo = this.keystore.keyInfoByAssetName(assetName, "LIVE");
		// When no key is found, the callback returns without touching cencInfo, so the server
		// keeps whatever it passed in.
		if (keyInfo == null) {
			this.getLogger().error("Can not ingest key from Sigma Key Store: " + this.appName);
			return;
		}
		
		this.applyKey2Cenc(keyInfo, cencInfo);
	}

	public void onHTTPMPEGDashEncryptionKeyVODChunk(HTTPStreamerSessionMPEGDash httpSession,
			IHTTPStreamerMPEGDashIndex index, CencInfo cencInfo, long chunkId) {
		String assetName = this.appName + "_" + httpSession.getStreamName();
		KeyInfo keyInfo = this.keystore.keyInfoByAssetName(assetName, "VOD");
		if (keyInfo == null) {
			this.getLogger().error("Can not ingest key from Sigma Key Store: " + this.appName);
			return;
		}
		
		this.applyKey2Cenc(keyInfo, cencInfo);
	}

	public void onHTTPSmoothStreamingPlayReadyCreateVOD(HTTPStreamerSessionSmoothStreamer httpSession, PlayReadyKeyInfo playReadyKeyInfo) {
		String assetName = this.appName + "_" + httpSession.getStreamName();
		KeyInfo keyInfo = this.keystore.keyInfoByAssetName(assetName, "VOD");
		if (keyInfo == null) {
			this.getLogger().error("Can not ingest key from Sigma Key Store: " + this.appName);
			return;
		}
		
		playReadyKeyInfo.setLicenseURL(this.keystore.getConfig().playreadyLicenseUrl());
		playReadyKeyInfo.setChecksum(keyInfo.getPlayreadyChecksum());
		// Key IDs arrive as dashed hex, and the dashes are removed before hex decoding, so
		// "0011-2233" becomes "00112233" and then 4 bytes.
		playReadyKeyInfo.setKeyId(BufferUtils.decodeHexString(keyInfo.getKeyId().replace("-", "")));
		playReadyKeyInfo.setContentKey(BufferUtils.decodeHexString(keyInfo.getKey()));
	}

	public void onHTTPSmoothStreamingPlayReadyCreateLive(IApplicationInstance appInstance, String streamName,  PlayReadyKeyInfo playReadyKeyInfo) {
		String assetName = this.appName + "_" + streamName;
		KeyInfo keyInfo = this.keystore.keyInfoByAssetName(assetName, "LIVE");
		if (keyInfo == null) {
			this.getLogger().error("Can not ingest key from Sigma Key Store: " + this.appName);
			return;
		}
		
		playReadyKeyInfo.setLicenseURL(this.keystore.getConfig().playreadyLicenseUrl());
		playReadyKeyInfo.setChecksum(keyInfo.getPlayreadyChecksum());
		playReadyKeyInfo.setKeyId(BufferUtils.decodeHexString(keyInfo.getKeyId().replace("-", "")));
		playReadyKeyInfo.setContentKey(BufferUtils.decodeHexString(keyInfo.getKey()));
		
	}

	public void onHTTPCupertinoEncryptionKeyVODChunk(HTTPStreamerSessionCupertino httpSession, IHTTPStreamerCupertinoIndex index, CupertinoEncInfo encInfo, long chunkId, int mode) {
		String assetName = this.appName + "_" + httpSession.getStreamName();
		KeyInfo keyInfo = this.keystore.keyInfoByAssetName(assetName, "VOD");
		if (keyInfo == null) {
			this.getLogger().error("Can not ingest key from Sigma Key Store: " + this.appName);
			return;
		}

		// The configured hlsMethod selects delivery. "SIGMA" uses method 1 with the key's Sigma
		// URL. Any other value uses method 2 with a zero-filled 16-byte IV, the
		// streamingkeydelivery key format and the FairPlay URL.
		if (this.keystore.getConfig().hlsMethod.equals("SIGMA")) {
			encInfo.setEncMethod(1);
			encInfo.setEncUrl(keyInfo.getSigmaUrl());
		} else {
			// fairplay
			encInfo.setEncMethod(2);
			encInfo.setEncIVBytes(new byte[16]);
			encInfo.setEncKeyFormat("com.apple.streamingkeydelivery");
			encInfo.setEncUrl(keyInfo.getFairplayUrl());
		}
		
		// Set after either branch: the content key is always the key's hex string decoded to
		// bytes.
		encInfo.setEncKeyBytes(BufferUtils.decodeHexString(keyInfo.getKey()));
		encInfo.setEncKeyFormatVersion("1");
	}

	public void onHTTPCupertinoEncryptionKeyLiveChunk(ILiveStreamPacketizer liveStreamPacketizer, String streamName, CupertinoEncInfo encInfo, long chunkId, int mode) {
		String assetName = this.appName + "_" + streamName;
		KeyInfo keyInfo = this.keystore.keyInfoByAssetName(assetName, "LIVE");
		if (keyInfo == null) {
			this.getLogger().error("Can not ingest key from Sigma Key Store: " + this.appName);
			return;
		}

		// The same selection as in the VOD HLS callback, applied to the live asset's key.
		if (this.keystore.getConfig().hlsMethod.equals("SIGMA")) {
			encInfo.setEncMethod(1);
			encInfo.setEncUrl(keyInfo.getSigmaUrl());
		} else {
			// fairplay
			encInfo.setEncMethod(2);
			encInfo.setEncIVBytes(new byte[16]);
			encInfo.setEncKeyFormat("com.apple.streamingkeydelivery");
			encInfo.setEncUrl(keyInfo.getFairplayUrl());
		}
		
		encInfo.setEncKeyBytes(BufferUtils.decodeHexString(keyInfo.getKey()));
		encInfo.setEncKeyFormatVersion("1");
	}
	
	/**
	 * Fills one CencInfo with the content key plus two DRM entries, so a single encrypted output
	 * carries both Widevine and PlayReady signalling.
	 */
	private void applyKey2Cenc(KeyInfo keyInfo, CencInfo cencInfo) {
		cencInfo.setAlgorithm(1);
		// The KID keeps its dashed form here, unlike the PlayReady key ID below, which is
		// hex-decoded after the dashes are removed.
		cencInfo.setKID(keyInfo.getKeyId());
		cencInfo.setEncKeyBytes(BufferUtils.decodeHexString(keyInfo.getKey()));

		CencDRMInfoWidevine drmInfo = new CencDRMInfoWidevine();
		// The same system ID string also appears in the label passed to addDRM below.
		drmInfo.setSystemId("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
		drmInfo.setPsshData(keyInfo.getWidevinePssh());

		
		cencInfo.addDRM("myWidevineDRM:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed", drmInfo);
		
		PlayReadyKeyInfo playReadyKeyInfo = new PlayReadyKeyInfo();
		// Built the same way as in the Smooth Streaming callbacks, then wrapped in a
		// CencDRMInfoPlayready for CENC.
		playReadyKeyInfo.setLicenseURL(this.keystore.getConfig().playreadyLicenseUrl());
		playReadyKeyInfo.setChecksum(keyInfo.getPlayreadyChecksum());
		playReadyKeyInfo.setKeyId(BufferUtils.decodeHexString(keyInfo.getKeyId().replace("-", "")));
		playReadyKeyInfo.setContentKey(BufferUtils.decodeHexString(keyInfo.getKey()));

		CencDRMInfoPlayready prInfo = new CencDRMInfoPlayready();
		prInfo.setPlayReadyKeyInfo(playReadyKeyInfo);
		cencInfo.addDRM("myPlayReadyDRM:9a04f079-9840-4286-ab92-e65be0885f95", prInfo);
	}

}
