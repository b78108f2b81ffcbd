package com.renvevan.comm.network;

/**
 * Reply codes the client reacts to; 1 and 2 are taken by the client's own no-network and
 * server-error codes.
 */
public enum NetworkResultInfo {
	/**
	 * Zero is success; the other values are matched against error_code in each reply.
	 */
	SUCCESS(0),
	SESSION_TIMEOUT(10001),
	WITH_UNSIGNED_AGREEMENT(10002),
	WITH_UNSIGNED_FRAME_AGREEMENT(10003);

	private int value;

	NetworkResultInfo(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
