/*
 * Drives SigmaMultiDrm as the streaming server would. Each test builds a module from
 * conf/Application.properties plus overrides, calls its DASH, Smooth Streaming or HLS encryption
 * callbacks with empty info objects, and checks what the module wrote into them. Keys come from
 * the in-memory key server that WithKeyServer runs for the whole class. That server mints one
 * random key per asset and returns the same key on later ingests, so equal or differing KIDs show
 * how the module maps stream names to assets. Only the key server is shared between tests; each
 * test starts its own modules.
 */
package com.lanteza.sigma.multi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanteza.sigma.multi.ingest.model.KeyInfo;
import com.lanteza.wms.application.ApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.drm.cenc.CencDRMInfoPlayready;
import com.lanteza.wms.drm.cenc.CencDRMInfoWidevine;
import com.lanteza.wms.drm.cenc.CencInfo;
import com.lanteza.wms.drm.playready.PlayReadyKeyInfo;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.CupertinoEncInfo;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.Test;

class SigmaMultiDrmTest extends WithKeyServer {
	/**
	 * A lower-case hyphenated UUID; String.matches needs the whole KID to fit, so braces or upper
	 * case fail.
	 */
	private static final String KID = "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}";
	private static final String LICENSE = "http://staging.sigmadrm.com:8080/license/verify/playready";

	// starts the module as the server does, for application "live", with the shipped settings and these changes
	private static SigmaMultiDrm start(String... changes) throws IOException {
		// The path is relative to the working directory, so the tests must run from the project
		// root where conf/ lives.
		WMSProperties properties = new WMSProperties();
		try (Reader in = new FileReader("conf/Application.properties")) {
			properties.load(in);
		}
		// Overrides are key, value pairs applied after loading, so they win over the file; an odd
		// count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < changes.length; i += 2) {
			properties.setProperty(changes[i], changes[i + 1]);
		}
		SigmaMultiDrm module = new SigmaMultiDrm();
		module.onAppStart(new ApplicationInstance("live", "_definst_", properties));
		return module;
	}

	/**
	 * Gives the DASH live callback only a stream name, with null and 0 for the other arguments,
	 * and returns the CencInfo as the module left it.
	 */
	private static CencInfo dashLive(SigmaMultiDrm module, String streamName) {
		CencInfo cencInfo = new CencInfo();
		module.onHTTPMPEGDashEncryptionKeyLiveChunk(null, streamName, cencInfo, 0);
		return cencInfo;
	}

	@Test
	void dashLiveAndVodFillCencInfo() throws IOException {
		SigmaMultiDrm module = start();
		CencInfo vod = new CencInfo();
		module.onHTTPMPEGDashEncryptionKeyVODChunk(() -> "movie_1.mp4", null, vod, 0);
		for (CencInfo info : List.of(dashLive(module, "vtv1_2000.stream"), vod)) {
			assertEquals(1, info.getAlgorithm());
			assertTrue(info.getKID().matches(KID), info.getKID());
			assertEquals(16, info.getEncKeyBytes().length);
			// Entries are keyed as name:systemId exactly as in the shipped settings; a renamed DRM
			// or a change of case gives null here, so the cast passes and the next line throws
			// NullPointerException.
			CencDRMInfoWidevine widevine = (CencDRMInfoWidevine) info.getDRMs().get("myWidevineDRM:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
			assertEquals("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed", widevine.getSystemId());
			// what follows the pssh box's header: the Widevine payload, key_id (field 2) naming the KID
			assertEquals("1210" + info.getKID().replace("-", ""), HexFormat.of().formatHex(widevine.getPsshData()));
			PlayReadyKeyInfo playReady = ((CencDRMInfoPlayready) info.getDRMs().get("myPlayReadyDRM:9a04f079-9840-4286-ab92-e65be0885f95")).getPlayReadyKeyInfo();
			assertEquals(LICENSE, playReady.getLicenseURL());
			// Only the length is checked; the checksum bytes are never compared with the key.
			assertEquals(8, playReady.getChecksum().length);
		}
	}

	@Test
	void smoothStreamingLiveAndVodFillPlayReadyKeyInfo() throws IOException {
		SigmaMultiDrm module = start();
		// DASH goes first as the reference for the asset: both Smooth Streaming calls must hand
		// PlayReady the same key id and content key.
		CencInfo dash = dashLive(module, "vtv1_2000.stream");
		PlayReadyKeyInfo live = new PlayReadyKeyInfo(), vod = new PlayReadyKeyInfo();
		module.onHTTPSmoothStreamingPlayReadyCreateLive(null, "vtv1_2000.stream", live);
		// vtv1_500 must still match vtv1_2000's key, because the default asset pattern puts both
		// under one asset, as the asset test below checks.
		module.onHTTPSmoothStreamingPlayReadyCreateVOD(() -> "vtv1_500.stream", vod);
		for (PlayReadyKeyInfo info : List.of(live, vod)) {
			assertEquals(LICENSE, info.getLicenseURL());
			assertEquals(8, info.getChecksum().length);
			assertEquals(dash.getKID().replace("-", ""), HexFormat.of().formatHex(info.getKeyId()));
			assertArrayEquals(dash.getEncKeyBytes(), info.getContentKey());
		}
	}

	@Test
	void hlsLiveAndVodFollowTheEncryptionMethod() throws IOException {
		SigmaMultiDrm sigma = start("sm_hls_enc_method", "SIGMA"), fairplay = start();
		CupertinoEncInfo sigmaLive = new CupertinoEncInfo(), sigmaVod = new CupertinoEncInfo();
		CupertinoEncInfo fairplayLive = new CupertinoEncInfo(), fairplayVod = new CupertinoEncInfo();
		sigma.onHTTPCupertinoEncryptionKeyLiveChunk(null, "vtv1_2000.stream", sigmaLive, 0, 0);
		sigma.onHTTPCupertinoEncryptionKeyVODChunk(() -> "movie_1.mp4", null, sigmaVod, 0, 0);
		fairplay.onHTTPCupertinoEncryptionKeyLiveChunk(null, "vtv1_2000.stream", fairplayLive, 0, 0);
		fairplay.onHTTPCupertinoEncryptionKeyVODChunk(() -> "movie_1.mp4", null, fairplayVod, 0, 0);
		for (CupertinoEncInfo info : List.of(sigmaLive, sigmaVod)) {
			assertEquals(1, info.getEncMethod());
			assertTrue(info.getEncUrl().matches("http://staging.sigmadrm.com:8080/key/" + KID), info.getEncUrl());
			assertNull(info.getEncIVBytes());
		}
		for (CupertinoEncInfo info : List.of(fairplayLive, fairplayVod)) {
			assertEquals(2, info.getEncMethod());
			assertTrue(info.getEncUrl().matches("skd://" + KID), info.getEncUrl());
			assertArrayEquals(new byte[16], info.getEncIVBytes());
			assertEquals("com.apple.streamingkeydelivery", info.getEncKeyFormat());
		}
		for (CupertinoEncInfo info : List.of(sigmaLive, sigmaVod, fairplayLive, fairplayVod)) {
			assertEquals(16, info.getEncKeyBytes().length);
			assertEquals("1", info.getEncKeyFormatVersion());
		}
	}

	@Test
	void theAssetPatternDecidesWhichStreamsShareAKey() throws IOException {
		SigmaMultiDrm module = start();
		// With the default pattern, vtv1_2000 and vtv1_500 share an asset and so a KID, while
		// vtv2_2000 is another asset.
		assertEquals(dashLive(module, "vtv1_2000.stream").getKID(), dashLive(module, "vtv1_500.stream").getKID());
		assertNotEquals(dashLive(module, "vtv1_2000.stream").getKID(), dashLive(module, "vtv2_2000.stream").getKID());
		// With the default pattern off, the whole stream name is the asset, so each rendition gets
		// its own key.
		SigmaMultiDrm wholeName = start("sm_asset_pattern_default", "false");
		assertNotEquals(dashLive(wholeName, "vtv1_2000.stream").getKID(), dashLive(wholeName, "vtv1_500.stream").getKID());
		// A lone ( is not a valid regular expression; the module logs the mismatch and still
		// returns a key, one per stream name, as the last check shows.
		SigmaMultiDrm badPattern = start("sm_asset_pattern", "(");
		// A one-slot array, because the lambda may not assign a local variable.
		String[] kids = new String[1];
		assertTrue(printed(() -> kids[0] = dashLive(badPattern, "vtv1_2000.stream").getKID()).contains("ERROR Asset not matched pattern"));
		assertNotEquals(kids[0], dashLive(badPattern, "vtv1_500.stream").getKID());
	}

	@Test
	void keysAreKeptAndARestartedKeyServerIsLoggedInToAgain() throws IOException {
		SigmaMultiDrm module = start();
		// No other test uses vtv3 or vtv4, so this test does not depend on the order in which
		// tests run.
		String kept = dashLive(module, "vtv3_2000.stream").getKID();
		stopKeyServer();
		startKeyServer(); // its tokens and keys are forgotten
		// The restarted server has an empty key map and would mint a new random key, so an equal
		// KID shows the module kept the key itself.
		assertEquals(kept, dashLive(module, "vtv3_500.stream").getKID());
		// vtv4 is new to the module, so it must ingest; the new server refuses the old token until
		// the module logs in again.
		assertNotNull(dashLive(module, "vtv4_2000.stream").getKID());
	}

	@Test
	void aKeyExpiresOnceItsRefreshTimeHasPassed() {
		KeyInfo keyInfo = new KeyInfo();
		// 3600 keeps the key fresh well past this check; 0 makes it count as expired at the very
		// next check.
		keyInfo.updateRefreshTime(3600);
		assertFalse(keyInfo.isExpire());
		keyInfo.updateRefreshTime(0);
		assertTrue(keyInfo.isExpire());
	}

	@Test
	void aRefusedLoginLogsTheErrorAndSetsNothing() throws IOException {
		SigmaMultiDrm module = start("sm_password", "wrong");
		CencInfo dash = new CencInfo();
		PlayReadyKeyInfo smooth = new PlayReadyKeyInfo();
		CupertinoEncInfo hls = new CupertinoEncInfo();
		// All three protocols share one capture; each logs the error naming the application live
		// and leaves its info object untouched.
		String printed = printed(() -> {
			module.onHTTPMPEGDashEncryptionKeyLiveChunk(null, "vtv1_2000.stream", dash, 0);
			module.onHTTPSmoothStreamingPlayReadyCreateVOD(() -> "vtv1_2000.stream", smooth);
			module.onHTTPCupertinoEncryptionKeyLiveChunk(null, "vtv1_2000.stream", hls, 0, 0);
		});
		assertTrue(printed.contains("ERROR Can not ingest key from Sigma Key Store: live"), printed);
		assertNull(dash.getKID());
		assertNull(smooth.getContentKey());
		assertNull(hls.getEncKeyBytes());
	}
}
