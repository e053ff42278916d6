// Stand-in for the streaming server's type of this name: only what the module calls. Not the server's code.
package com.lanteza.wms.drm.cenc;

public class CencDRMInfoWidevine extends CencDRMInfo {
	private String systemId;
	private byte[] psshData;

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public byte[] getPsshData() {
		return psshData;
	}

	public void setPsshData(byte[] psshData) {
		this.psshData = psshData;
	}
}
