// A small working replacement for the DRM key server that KeyManager and Sigma post to, written from those
// callers; not the real key server. It listens on loopback and keeps its accounts, tokens and keys in memory.
// Usage: KeyServer [port] email password [email password ...] (port 8080 unless given)
package stubs;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class KeyServer {
	private static final String WIDEVINE = "edef8ba9-79d6-4ace-a3c8-27dcd51d21ed";
	private static final String PLAYREADY = "9A04F079-9840-4286-AB92-E65BE0885F95";
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final HexFormat HEX = HexFormat.of();

	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> accounts;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final Map<String, byte[]> keys = new ConcurrentHashMap<>(); // key id and key, 16 bytes each
	private final HttpServer server;

	public KeyServer(int port, Map<String, String> accounts) throws IOException {
		this.accounts = accounts;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String body;
		try {
			if (!path.equals("/user/login") && !path.equals("/proxy/asset/ingest")) {
				status = 404;
				body = "Not found";
			} else if (!exchange.getRequestMethod().equals("POST")) {
				status = 405;
				body = "Method not allowed";
			} else if (path.equals("/user/login")) {
				JsonNode request = MAPPER.readTree(exchange.getRequestBody());
				String email = request.path("email").asText();
				if (request.path("password").asText().equals(accounts.get(email))) {
					String token = UUID.randomUUID().toString();
					tokens.add(token);
					body = MAPPER.createObjectNode().put("uid", UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString())
							.put("accessToken", token).toString();
				} else {
					status = 401;
					body = "Wrong email or password";
				}
			} else if (!tokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("x-access-token")))) {
				status = 401;
				body = "Invalid access token";
			} else {
				body = ingest(MAPPER.readTree(exchange.getRequestBody()), "http://" + exchange.getRequestHeaders().getFirst("Host"));
			}
		} catch (JsonProcessingException e) {
			status = 400;
			body = "Bad request";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	// the key of (merchantId, appId, assetId): made at its first ingest, the same at every later one
	private String ingest(JsonNode request, String base) {
		String assetId = request.path("assetId").asText();
		byte[] both = keys.computeIfAbsent(request.path("merchantId").asText() + "/" + request.path("appId").asText() + "/" + assetId, k -> {
			byte[] fresh = new byte[32];
			random.nextBytes(fresh);
			return fresh;
		});
		byte[] keyId = Arrays.copyOf(both, 16), key = Arrays.copyOfRange(both, 16, 32);
		String kid = uuid(keyId);

		ObjectNode data = MAPPER.createObjectNode();
		data.put("assetId", assetId).put("keyId", kid).put("key", HEX.formatHex(key));
		ObjectNode systems = data.putObject("cencResponse").putObject("systemId");
		systems.putObject(WIDEVINE).put("psshBoxContent", Base64.getEncoder().encodeToString(widevinePssh(keyId)));
		systems.putObject(PLAYREADY).put("checksum", Base64.getEncoder().encodeToString(playreadyChecksum(keyId, key)));
		systems.putObject("fairplay").put("uri", "skd://" + kid);
		systems.putObject("sigma").put("uri", base + "/key/" + kid);
		ObjectNode response = MAPPER.createObjectNode().put("ec", 0);
		response.set("data", data);
		return response.toString();
	}

	// a version 0 pssh box whose data is the Widevine payload naming the key id (protobuf field 2, key_id)
	private static byte[] widevinePssh(byte[] keyId) {
		ByteBuffer box = ByteBuffer.allocate(32 + 2 + keyId.length);
		box.putInt(box.capacity()).put("pssh".getBytes(StandardCharsets.US_ASCII)).putInt(0);
		box.put(HEX.parseHex(WIDEVINE.replace("-", ""))).putInt(2 + keyId.length);
		box.put((byte) 0x12).put((byte) keyId.length).put(keyId);
		return box.array();
	}

	// the first 8 bytes of the key id, in GUID byte order, encrypted with the key in AES-128-ECB
	private static byte[] playreadyChecksum(byte[] keyId, byte[] key) {
		ByteBuffer id = ByteBuffer.wrap(keyId);
		byte[] guid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(id.getInt()).putShort(id.getShort()).putShort(id.getShort()).put(id).array();
		try {
			Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
			aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			return Arrays.copyOf(aes.doFinal(guid), 8);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String uuid(byte[] bytes) {
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		return new UUID(buffer.getLong(), buffer.getLong()).toString();
	}

	public static void main(String[] args) throws IOException {
		int i = args.length % 2; // an odd count starts with the port
		int port = i == 1 ? Integer.parseInt(args[0]) : 8080;
		Map<String, String> accounts = new HashMap<>();
		for (; i < args.length; i += 2) {
			accounts.put(args[i], args[i + 1]);
		}
		new KeyServer(port, accounts);
		System.out.println("Key server listening on 127.0.0.1:" + port);
	}
}
