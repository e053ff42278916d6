// Stand-in for the streaming server's type of this name: only what the module calls. Not the server's code.
package com.lanteza.wms.drm.cenc;

import com.lanteza.wms.drm.playready.PlayReadyKeyInfo;

public class CencDRMInfoPlayready extends CencDRMInfo {
	private PlayReadyKeyInfo playReadyKeyInfo;

	public PlayReadyKeyInfo getPlayReadyKeyInfo() {
		return playReadyKeyInfo;
	}

	public void setPlayReadyKeyInfo(PlayReadyKeyInfo playReadyKeyInfo) {
		this.playReadyKeyInfo = playReadyKeyInfo;
	}
}
