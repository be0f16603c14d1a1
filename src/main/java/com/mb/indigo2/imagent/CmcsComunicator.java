/*
 * Frames strings over one socket connection: each message travels as a 4-byte big-endian length
 * followed by that many raw bytes. CmcsServer wraps every accepted socket in one of these and
 * hands it to a CmcsDispatcher, which alternates receive and send until the conversation ends and
 * then calls close. Sends lock the output stream and receives lock the input stream, so a send and
 * a receive may overlap but two sends cannot interleave their frames.
 */
package com.mb.indigo2.imagent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CmcsComunicator {
	private final Log log = LogFactory.getLog(CmcsComunicator.class);
	private Socket sock = null;
	private DataInputStream dis = null;
	private DataOutputStream dos = null;

	public CmcsComunicator(Socket sock) throws IOException {
		this.sock = sock;
		this.dis = new DataInputStream(sock.getInputStream());
		this.dos = new DataOutputStream(sock.getOutputStream());
	}

	/**
	 * Each stream and socket step is tried on its own so a failure in one still lets the later
	 * steps run; only the final socket close logs its failure.
	 */
	public synchronized void close() {
		try {
			this.dis.close();
		} catch(Exception e) {
		}
		try {
			this.dos.close();
		} catch(Exception e) {
		}
		try {
			this.sock.shutdownOutput();
		} catch(IOException ie) {
		}
		try {
			this.sock.shutdownInput();
		} catch(IOException ie) {
		}
		try {
			this.sock.close();
		} catch(Exception e) {
			log.error(e.getMessage(), e);
		} catch(Error err) {
			log.error(err.getMessage(), err);
		} finally {
			this.dis = null;
			this.dis = null;
			this.sock = null;
		}
	}

	public boolean send(String msg) throws IOException {
		// The length is counted in bytes of the platform default charset, so "97^#ok" gives 6.
		int size = msg.getBytes().length;
		// Decoding the bytes as ISO-8859-1 maps each byte to one char in 0..255, so writing each
		// char back with write(int), which keeps the low 8 bits, reproduces the original bytes.
		StringReader sr = new StringReader(new String(encoding(msg).getBytes(), "8859_1"));
		int nWrote = 0;
		int read = 0;
		try {
			synchronized(dos) {
				this.dos.writeInt(size);
				this.dos.flush();
				while(nWrote < size) {
		    	    read = sr.read();
		    	    this.dos.write(read);
		    	    nWrote++;
					}
				this.dos.flush();
			}
		} catch(Exception e) {
			throw new IOException("Can't send socket");
		} catch(Error err) {
			throw new IOException("Can't send socket");
		} finally {
			sr.close();
		}
		if(nWrote == size) {
			return true;
		} else {
			return false;
		}
	}

	private String encoding(String msg) {
		return msg;
	}

	public String receive() throws IOException {
		StringWriter sw = new StringWriter();
		int nWrote = 0;
		int read = 0;
		int size = 0;
		String re;
		try {
			
			// Any failure, including a stream that ends early, reaches the caller as an
			// IOException without the original cause.
			synchronized(dis) {
				size = this.dis.readInt();
				while(nWrote < size) {
					read = this.dis.read();
					if(read == -1) throw new IOException("end of stream");
					sw.write(read);
					nWrote++;
				}
			}
			// Reverses the send-side mapping: each received byte became one char, and ISO-8859-1
			// turns those chars back into the same bytes before they are decoded with the platform
			// default charset.
			re = new String(sw.toString().getBytes("8859_1"));
		} catch(Exception e) {
			throw new IOException("Can't receive socket");
		} catch(Error err) {
			throw new IOException("Can't receive socket");
		} finally {
			sw.close();
		}
		
		if(nWrote == size) {
			return this.decoding(re);
		}
		return null;
	}

	public void setEncoding(String baseCharacterSet , String encodingCharacterSet) {
	}
	
	private String decoding(String re) {

		return re;
	}	
	
	
}
