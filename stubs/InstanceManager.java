/*
 * Stand-in for the Instance Manager (IM), the host program that launches adaptors and commands them.
 * It is not the IM: it connects to an adaptor's agent port, sends one message through the project's
 * own CmcsComunicator, prints the reply (or that none came) and exits.
 *
 * java -cp "target/classes:target/lib/*" stubs/InstanceManager.java <host> <port> <message>
 */
import com.mb.indigo2.imagent.CmcsComunicator;

import java.io.IOException;
import java.net.Socket;

public class InstanceManager {

	public static void main(String[] args) throws IOException {
		CmcsComunicator com = new CmcsComunicator(new Socket(args[0], Integer.parseInt(args[1])));
		com.send(args[2]);
		try {
			System.out.println("reply: " + com.receive());
		} catch(IOException e) {
			System.out.println("no reply: the adaptor closed the connection");
		}
		com.close();
	}
}
