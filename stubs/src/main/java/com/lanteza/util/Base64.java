// Stand-in for the streaming server's type of this name: only what the module calls. Not the server's code.
package com.lanteza.util;

public class Base64 {
	public static byte[] decode(String text) {
		return java.util.Base64.getDecoder().decode(text);
	}
}
