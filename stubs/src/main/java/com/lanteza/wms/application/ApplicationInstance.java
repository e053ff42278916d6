// Stand-in for the application instance that the streaming server hands to a module: an application name,
// an instance name and the application's properties. Not the server's code.
package com.lanteza.wms.application;

public class ApplicationInstance implements IApplicationInstance {
	private String appName, name;
	private WMSProperties properties;

	public ApplicationInstance(String appName, String name, WMSProperties properties) {
		this.appName = appName;
		this.name = name;
		this.properties = properties;
	}

	public IApplication getApplication() {
		return () -> appName;
	}

	public String getName() {
		return name;
	}

	public WMSProperties getProperties() {
		return properties;
	}
}
