/*
 * Accepts instance-management connections on a configured address and port and starts one
 * CmcsDispatcher thread per client. The setters only store values; startServer reads them when the
 * thread runs, so they must be called before start. A failure to bind exits the process with
 * status 1, while a failure on a single connection is logged and the accept loop continues.
 * stopServer clears the loop flag and closes the listening socket to release a blocked accept.
 */
package com.mb.indigo2.imagent;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CmcsServer extends Thread{
	private final Log log = LogFactory.getLog(CmcsServer.class);
	private int PORT = 0;
	/**
	 * Passed to setSoTimeout on each client socket, in milliseconds; zero means reads never time
	 * out.
	 */
	private int SOCKET_TIMEOUT = -1;	
	private boolean serverFlag = true;
	private boolean isReuseAddress = false;
	private ServerSocket sc;
	/**
     * The Code's Encoding Type.
     */
    private String baseCharacterSet = "euc-kr";

    /**
     * The Encoded Code's Encoding Type.
     */
    private String encodingCharacterSet = "8859_1";
 	/**
     * Bind Address  Set
     */
    private InetAddress bindAddress;

	public CmcsServer(){
		super.setName("CmcsServer");
	}

	public void setPort(int port){
		this.PORT = port;
	}

	 public void setTimeOut(int time){
		 this.SOCKET_TIMEOUT = time;
	 }
   /**
	* Bind Address Set
	*/
	public void setBindAddress(String host) throws Exception {
		this.bindAddress =  InetAddress.getByName(host);
	}	
	/**
	 * @param baseCharacterSet the baseCharacterSet to set
	 */
	public void setBaseCharacterSet(String baseCharacterSet) {
		this.baseCharacterSet = baseCharacterSet;
	}
	
	/**
	 * @param encodingCharacterSet the encodingCharacterSet to set
	 */
	public void setEncodingCharacterSet(String encodingCharacterSet) {
		this.encodingCharacterSet = encodingCharacterSet;
	}
	
	public void run() {
        try{
        	this.startServer();
        } catch(Exception e){
        	log.debug("Instance Management server start fail");
        	log.error(e.getMessage(), e);
        	System.exit(1);
	    }
	}

	private boolean startServer() throws IOException {
        log.debug("Instance Management server start");
		sc = new ServerSocket();
		sc.setReuseAddress(isReuseAddress);
		// A null bindAddress binds every local interface, and a port of 0 lets the system pick a
		// free port.
		sc.bind(new InetSocketAddress(bindAddress, PORT));
		this.listening();
		return true;
	}

	protected void listening() {
		while(serverFlag) {
			try {
				Socket client = this.sc.accept();
				// The timeout bounds each blocking read in CmcsComunicator.receive; when it fires,
				// the dispatcher's loop ends and it closes that connection.
				client.setSoTimeout(SOCKET_TIMEOUT);
				log.debug("Instance Management client Request waiting...");
				CmcsComunicator cmcCom = new CmcsComunicator(client);
				CmcsDispatcher cmcsDis = new CmcsDispatcher(cmcCom);
				cmcsDis.setName("imagent");
				cmcsDis.start();
			} catch(Exception e){
				log.error(e.getMessage(), e);
			}
		}
		
	}

	public boolean stopServer(){
		this.serverFlag = false;
		try {
			// Closing makes the pending accept throw, so the loop can leave once it rechecks
			// serverFlag; this method returns true on every path.
			sc.close();
		} catch(Exception e){
			return true;
		} finally{
			sc = null;					
		}
		return true;
	}

	public boolean isReuseAddress() {
		return isReuseAddress;
	}

	public void setReuseAddress(boolean reuseAddress) {
		isReuseAddress = reuseAddress;
	}
}
