// Stand-in for the streaming server's type of this name: only what the module calls. Not the server's code.
package com.lanteza.wms.stream.livepacketizer;

public interface ILiveStreamPacketizer {}
