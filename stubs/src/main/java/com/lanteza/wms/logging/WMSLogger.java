// Stand-in for the streaming server's type of this name: only what the module calls. Not the server's code.
package com.lanteza.wms.logging;

public class WMSLogger {
	public void info(String message) {
		System.out.println("INFO " + message);
	}

	public void error(String message) {
		System.err.println("ERROR " + message);
	}
}
