// Stand-in for the streaming server's type of this name: only what the module calls. Not the server's code.
package com.lanteza.wms.application;

import java.util.Properties;

public class WMSProperties extends Properties {
	public String getPropertyStr(String key) {
		return getProperty(key);
	}

	public String getPropertyStr(String key, String def) {
		return getProperty(key, def);
	}

	public int getPropertyInt(String key, int def) {
		String value = getProperty(key);
		return value == null ? def : Integer.parseInt(value.trim());
	}

	public boolean getPropertyBoolean(String key, boolean def) {
		String value = getProperty(key);
		return value == null ? def : Boolean.parseBoolean(value.trim());
	}
}
