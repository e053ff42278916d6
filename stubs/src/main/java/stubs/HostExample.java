// Plays the streaming server's part, and no more: creates the application instance from a settings file,
// starts SigmaMultiDrm, calls its encryption callbacks for each stream, prints what the module set, and stops it.
// Usage: HostExample <settings file> <application> <stream> [<stream> ...]
package stubs;

import com.lanteza.sigma.multi.SigmaMultiDrm;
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

public class HostExample {
	public static void main(String[] args) throws IOException {
		WMSProperties properties = new WMSProperties();
		try (Reader in = new FileReader(args[0])) {
			properties.load(in);
		}
		ApplicationInstance appInstance = new ApplicationInstance(args[1], "_definst_", properties);
		SigmaMultiDrm module = new SigmaMultiDrm();
		module.onAppStart(appInstance);
		for (int i = 2; i < args.length; i++) {
			String stream = args[i];
			CencInfo cencInfo = new CencInfo();
			module.onHTTPMPEGDashEncryptionKeyLiveChunk(null, stream, cencInfo, 0);
			print("DASH live " + stream, cencInfo);
			cencInfo = new CencInfo();
			module.onHTTPMPEGDashEncryptionKeyVODChunk(() -> stream, null, cencInfo, 0);
			print("DASH VOD " + stream, cencInfo);
			PlayReadyKeyInfo keyInfo = new PlayReadyKeyInfo();
			module.onHTTPSmoothStreamingPlayReadyCreateLive(appInstance, stream, keyInfo);
			print("Smooth live " + stream, keyInfo);
			keyInfo = new PlayReadyKeyInfo();
			module.onHTTPSmoothStreamingPlayReadyCreateVOD(() -> stream, keyInfo);
			print("Smooth VOD " + stream, keyInfo);
			CupertinoEncInfo encInfo = new CupertinoEncInfo();
			module.onHTTPCupertinoEncryptionKeyLiveChunk(null, stream, encInfo, 0, 0);
			print("HLS live " + stream, encInfo);
			encInfo = new CupertinoEncInfo();
			module.onHTTPCupertinoEncryptionKeyVODChunk(() -> stream, null, encInfo, 0, 0);
			print("HLS VOD " + stream, encInfo);
		}
		module.onAppStop(appInstance);
	}

	private static void print(String what, CencInfo info) {
		if (info.getEncKeyBytes() == null) {
			System.out.println(what + ": nothing set");
			return;
		}
		System.out.println(what + ": KID " + info.getKID() + " key " + hex(info.getEncKeyBytes()));
		info.getDRMs().forEach((name, drm) -> System.out.println("  " + name + " " + (drm instanceof CencDRMInfoWidevine widevine
				? "PSSH data " + hex(widevine.getPsshData()) : text(((CencDRMInfoPlayready) drm).getPlayReadyKeyInfo()))));
	}

	private static void print(String what, PlayReadyKeyInfo info) {
		System.out.println(what + ": " + (info.getContentKey() == null ? "nothing set"
				: "KID " + hex(info.getKeyId()) + " key " + hex(info.getContentKey()) + " " + text(info)));
	}

	private static void print(String what, CupertinoEncInfo info) {
		System.out.println(what + ": " + (info.getEncKeyBytes() == null ? "nothing set"
				: "method " + info.getEncMethod() + " URL " + info.getEncUrl() + " IV " + hex(info.getEncIVBytes())
						+ " key format " + info.getEncKeyFormat() + " version " + info.getEncKeyFormatVersion() + " key " + hex(info.getEncKeyBytes())));
	}

	private static String text(PlayReadyKeyInfo info) {
		return "license URL " + info.getLicenseURL() + " checksum " + hex(info.getChecksum());
	}

	private static String hex(byte[] bytes) {
		return bytes == null ? "none" : HexFormat.of().formatHex(bytes);
	}
}
