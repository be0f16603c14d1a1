package com.mb.indigo2.imagent;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class CmcsServerTest {

	@Test
	void listensOnlyOnTheBindAddress() throws Exception {
		CmcsServer server = new CmcsServer();
		server.setPort(7102);
		server.setBindAddress("127.0.0.1");
		server.setReuseAddress(true);
		server.start();
		try {
			// The server may not be listening yet, so connecting is tried 51 times, 100 ms apart,
			// and the last failure is rethrown.
			for (int i = 0; ; i++) {
				try (Socket s = new Socket("127.0.0.1", 7102)) {
					break;
				} catch (IOException e) {
					if (i == 50) throw e;
					Thread.sleep(100);
				}
			}
			assertThrows(ConnectException.class, () -> new Socket("127.0.0.2", 7102).close());
		} finally {
			server.stopServer();
		}
	}
}
