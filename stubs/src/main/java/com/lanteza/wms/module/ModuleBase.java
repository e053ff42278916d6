// Stand-in for the streaming server's type of this name: only what the module calls. Not the server's code.
package com.lanteza.wms.module;

import com.lanteza.wms.logging.WMSLogger;

public class ModuleBase {
	private WMSLogger logger = new WMSLogger();

	public WMSLogger getLogger() {
		return logger;
	}
}
