/*
 * Runs one instance-management conversation per connection on its own thread: each framed request
 * is parsed by ProtocolAnalyzer into a job code and arguments, and processing answers it through
 * the same CmcsComunicator. Replies use 97 for success and 99 for failure. The loop ends on an
 * incoming 97, after a ping (900) has been answered, or on any exception, and the connection is
 * then closed. A stop request (102) ends the whole process, guarded by a static flag shared by
 * every dispatcher thread.
 */
package com.mb.indigo2.imagent;

import com.mb.indigo2.server.core.Starter;
import com.mb.indigo2.springsupport.AdaptorConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CmcsDispatcher extends Thread {
	private final Log log = LogFactory.getLog(CmcsDispatcher.class);
	
	private CmcsComunicator cmcsCom = null;
	/**
	 * Shared by all dispatcher threads so that only the first stop request runs the shutdown;
	 * later ones just reply 97.
	 */
	private static boolean isStopping = false;

	public CmcsDispatcher(CmcsComunicator cmcsCom){
		this.cmcsCom = cmcsCom;
	}

	public void run(){
		String[] args = null;
		
		try {
			int code;
			do {
				// A closed or timed-out connection or a malformed message throws here or in the
				// parser, which ends the loop through the catch below.
				String received = this.cmcsCom.receive();
				ProtocolAnalyzer pa = new ProtocolAnalyzer(received);
				code = pa.getJobCode();
				 args = pa.getArgs();
				/**
				*	When Transe Code is 97 Stop the Thread
				*/
				if(code == 97){
					break;
				}
				
				String[] readArgs = null;
				if (args.length == 0 ) {
					readArgs = new String[0];
				} else {
					readArgs = new String[args.length];
				}
				
				for(int i=0;i<readArgs.length;i++){
					readArgs[i] = args[i];
				}
				
				// Codes other than 102, 110 and 900 get no reply, and the loop waits for the next
				// message.
				this.processing(code, readArgs);
				
				// the connection ends after a ping has been answered
			} while(code != 900);
		} catch(Exception e){
			// Logged only at debug level, since an exception is also how a dropped connection ends
			// the loop.
			log.debug(e.getMessage(), e);
		}
		
		try {
			this.cmcsCom.close();
			this.cmcsCom = null;
		} catch(Exception e){
			log.error(e.getMessage(), e);
		}
		
	}

	public void processing(int code, String[] params) throws Exception {
		
		switch(code){
			case 102 : /* stop */
			{
				log.debug("[From IM] Stop");
				if(CmcsDispatcher.isStopping){
					this.cmcsCom.send("97");
				}else{
					CmcsDispatcher.isStopping = true;
					this.cmcsCom.send("97");
					log.debug("[To IM] Stop complete");
					// Starter is stopped explicitly only when the runtime version string starts
					// with "1.2"; the process then calls System.exit(0) after the reply has been
					// sent.
					if(System.getProperty("java.version").startsWith("1.2")){
						Starter.getInstance().stop();
					}
					System.exit(0);
				}
			}
			break;
			case 110: /* set adaptor process pid */
			{
				log.debug("[From IM] Set PID Call");
				// An empty argument list throws before this check and ends the connection; a
				// missing, blank, "0" or "-1" pid makes the adaptor reply 99 and exit with status
				// 1.
				if ( params[0] == null || params[0].trim().equals("") || params[0].trim().equals("0") || params[0].trim().equals("-1")) {
					try {
						this.cmcsCom.send("99");
					} catch (Exception se ) {}
					log.info("[IM Set PID] Adaptor Process not available " + params[0]);
					System.exit(1);
				}
				
				FileWriter fw = null;
				BufferedWriter bw = null;
				try {
	
					String pid = params[0];
					// The path is relative to the working directory and named after the adaptor;
					// deleteOnExit removes the file when the JVM exits normally.
					File pidFile = new File("../../im/" + File.separator + "pid" + File.separator + AdaptorConfig.getInstance().getAdaptorName());	
					fw = new FileWriter(pidFile);
					bw = new BufferedWriter(fw);
					bw.write(pid, 0, pid.length());
					bw.flush();
					pidFile.deleteOnExit();
				} catch(Exception e){
					log.error(e.getMessage(), e);
					// A failed write is answered with 99 and leaves the process running.
					this.cmcsCom.send("99");
					return;
				} finally {
					if(bw != null){
						bw.close();	
					}
					if(fw != null){
						fw.close();			
					}
				}
				log.debug("[To IM] Set PID");
				this.cmcsCom.send("97");
				log.debug("[To IM] Set PID Complete");
			}
			break;
			case 900: /* ping */
			{
				log.debug("[From IM] Ping");
				String heartbeat = HeartbeatAgent.getHeartbeatStr();
				// The reply is "97^#" followed by the slash-separated string from
				// HeartbeatAgent.getHeartbeatStr.
				this.cmcsCom.send("97" + ProtocolAnalyzer.MESSAGE_DELEMETER + heartbeat);
				log.debug("[To IM] HeartBeat : " + heartbeat);
				log.debug("[To IM] Ping complete");
			}
			break;
		}
	}
}
