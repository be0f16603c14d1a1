/*
 * Checks the network field of the heartbeat string: 97 when every host:port in the check list
 * accepts a connection, 99 when any one refuses.
 */
package com.mb.indigo2.imagent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mb.indigo2.springsupport.AdaptorConfig;

import java.net.ServerSocket;
import java.util.List;

import org.junit.jupiter.api.Test;

class HeartbeatAgentTest {

	/**
	 * Sets the list on the shared AdaptorConfig singleton, runs one check, then reads the third
	 * slash-separated field of the static heartbeat string.
	 */
	private String networkStatus(List<String> netChkList) {
		AdaptorConfig.getInstance().setNetChkList(netChkList);
		new HeartbeatAgent().getNetworkStatus();
		return HeartbeatAgent.getHeartbeatStr().split("/")[2];
	}

	@Test
	void networkIsUpOnlyWhenEveryEntryAccepts() throws Exception {
		int closedPort;
		// Binding to port 0 and closing at once yields a port that is most likely free, so
		// connecting to it is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			closedPort = closed.getLocalPort();
		}
		try (ServerSocket open = new ServerSocket(0)) {
			String up = "localhost:" + open.getLocalPort();
			assertEquals("97", networkStatus(List.of(up, up)));
			assertEquals("99", networkStatus(List.of(up, "localhost:" + closedPort)));
		}
	}
}
