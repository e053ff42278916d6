// Stand-in for the streaming server's common type of the DRM entries that CencInfo.addDRM takes. Not the server's code.
package com.lanteza.wms.drm.cenc;

public abstract class CencDRMInfo {}
