// Stand-in for the streaming server's type of this name: only what the module calls. Not the server's code.
package com.lanteza.util;

import java.util.HexFormat;

public class BufferUtils {
	public static byte[] decodeHexString(String hex) {
		return HexFormat.of().parseHex(hex);
	}
}
