/*
 * Collects health figures for the heartbeat that CmcsDispatcher sends in reply to a ping. As a
 * TimerTask, each run loads the adaptor pid once, checks the configured network endpoints, records
 * the data source status and samples CPU and memory, storing every result in static fields;
 * getHeartbeatStr reads those fields from the dispatcher threads and joins them with slashes. A
 * value not yet measured stays "_". On Windows the figures come from SystemInformation snapshots
 * and an optional status file; elsewhere they come from running ps for the adaptor pid.
 */
package com.mb.indigo2.imagent;

import com.mb.indigo2.springsupport.AdaptorConfig;
import com.mb.indigo2.winutil.SystemInformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HeartbeatAgent extends TimerTask {
	private final Log log = LogFactory.getLog(HeartbeatAgent.class);

	//cpu usage
	private static String cpu_rate = "_";

	//cpu time
	private static String cpu_time = "_";

	//elapsed time
	private static String elapsed = "_";

	//mem info
	private static String mem = "_";

	//adaptor pid
	private static String pid = "_";
	/**
	 * Set only after a successful read, so a missing pid file is retried on each run.
	 */
	private static boolean isReadyPid = false;

	//os name
	private static String os_name = "_";
	
	//network status
	private static String networkStatus = "_";
	
	//datasource status
	private static String dataSourceStatus = "_";
	
	private static SystemInformation.CPUUsageSnapshot oldsnapshot;

	public HeartbeatAgent() {
		// The upper-cased name decides the branch in getSystemResource; on Windows a first CPU
		// snapshot is taken here as the starting point.
		os_name = System.getProperty("os.name").toUpperCase();
		if(System.getProperty("os.name").toUpperCase().startsWith("WIN")) oldsnapshot = SystemInformation.makeCPUUsageSnapshot();
	}

	/**
	 * Reads the adaptor pid from the IM pid file once.
	 */
	public void getPid() {
		try {
			if(!isReadyPid){
				FileHandler fh = new FileHandler();
				// readFile ends the content with "\n", which is why the ps branch trims the pid
				// before using it.
				pid = fh.readFile(AdaptorConfig.getInstance().getIm_install_path() + "pid/" + AdaptorConfig.getInstance().getAdaptorName());
				isReadyPid = true;
			}
		} catch(Exception ex ) {
			log.warn(ex.getMessage(),ex);
		}catch(Error err) {
			log.warn(err.getMessage(),err);
		}
	}

	
	private void getSystemResource() {
		if(os_name.startsWith("WIN")){
				// Reset first so a failed sample shows "_" rather than an older figure.
				cpu_rate = "_";
				cpu_time = "_";
				elapsed = "_";
				mem = "_";
				
				SystemInformation.makeCPUUsageSnapshot();
				// 사용율
				cpu_rate = "" + SystemInformation.getProcessCPUUsage() ;  
				// Keeps at most three digits after the point: "12.345678" has its point at index
				// 2, so substring(0, 6) gives "12.345".
				if(cpu_rate.indexOf(".") > 0){ 
					cpu_rate = cpu_rate.substring(0,Math.min(cpu_rate.indexOf(".")+4, cpu_rate.length())); 
				}
				
				// Total JVM heap in bytes divided by 100.
				mem = ""+(Runtime.getRuntime().totalMemory() / 100);
				
				// values written to the status file take precedence
				LineNumberReader lnr = null;
				try {
					lnr = new LineNumberReader(
							new InputStreamReader(
									new FileInputStream(
											new File(System.getProperty("user.dir") + "/tmp", AdaptorConfig.getInstance().getAdaptorName()+"_status"))));
					
					// The first line of the status file replaces the CPU rate and the second the
					// memory figure; if the file cannot be opened the computed values stay.
					cpu_rate = lnr.readLine();
					mem = lnr.readLine();
				}catch(Exception e){
				}finally{
					try{lnr.close();}catch(Exception e){}
				}
		}else{
			InputStream is = null;
			try{
				String pidValue = pid.trim();
				// A pid that is not all digits skips sampling and keeps the previous figures,
				// since the exception is swallowed below.
				if(!pidValue.matches("\\d+")){
					throw new IOException("pid is not numeric");
				}
				String[] command = {"ps", "-p", pidValue, "-o", "pcpu", "-o", "time", "-o", "etime", "-o", "vsz"};
					Process p = Runtime.getRuntime().exec(command);
					p.waitFor();
					is = p.getInputStream();
					String output = "";
					byte[] buf = null;
					while(true){
						buf = new byte[1024];
						int readCount = is.read(buf,0,1024) ;
						if (readCount == -1 ){
							break;
						}
						// Unused bytes of buf stay zero, and trim treats them as whitespace at the
						// ends.
						output += new String(buf);
					}
					// parsing
					int tmpCnt;
					
					// Drops the ps header line, then peels off space-separated fields in order: "
					// 1.5 00:00:03 01:02 123456" gives cpu_rate "1.5", cpu_time "00:00:03",
					// elapsed "01:02" and the remainder "123456" as mem.
					output = output.substring(output.indexOf("\n") + 1 , output.length());
					output = output.trim();
					tmpCnt = output.indexOf(" ");
					cpu_rate = output.substring(0,tmpCnt).trim();
					output = output.substring(tmpCnt ,output.length());
					output = output.trim();
					tmpCnt = output.indexOf(" ");
					cpu_time = output.substring(0,tmpCnt).trim();
					output = output.substring(tmpCnt ,output.length());
					output = output.trim();
					tmpCnt = output.indexOf(" ");						
					elapsed = output.substring(0,tmpCnt).trim();
					output = output.substring(tmpCnt ,output.length());
					mem = output.trim();					
			}catch(Exception e ){
			}finally{
				try{
					if ( is != null) {
						is.close();
					}
				}catch(Exception e){
				} 
			}
		}
	}
	
	public void getNetworkStatus(){
		boolean result= true;
		try {
			// Entries have the form "host:port"; the check stops at the first unreachable one, and
			// a malformed entry also counts as a failure, while an empty list reports 97.
			List<String> list = AdaptorConfig.getInstance().getNetChkList();
			Iterator iterator = list.iterator();
			
			while(iterator.hasNext()){
				String entry = (String)iterator.next();
				String[] hostPort = entry.split(":");
				result= isHostAlive(hostPort[0],Integer.parseInt(hostPort[1]));
				if(!result){
					break;
				}
			}
		}catch(Exception e){
			log.warn(e.getMessage(),e);
			result = false;
		}
		
		if(result){
			// 97 means every endpoint answered and 99 that one did not, the same codes the
			// dispatcher uses in its replies.
			networkStatus = String.valueOf(97);
		}else{
			networkStatus = String.valueOf(99);
		}
	}
	
	
	
	// always reports OK
	public String getDataSourceStatus(){
		return String.valueOf(97);
	}
	
	// connects with a 3 second timeout
	public boolean isHostAlive(String host , int port){
		Socket s = null ;
		
		try{
			s = new Socket();
			s.connect(new InetSocketAddress(host,port), 3000);
		}catch(Exception e){
			log.warn("net check fail " + host + ":" + port);
			return false;
		}finally {
			try {
				// The probe socket is closed whether or not the connection succeeded.
				if (s != null) s.close();
			} catch (IOException ex) {
				log.error(ex.getMessage());
			}
		}
		return true;
	}
	
	public static String getHeartbeatStr(){
		String val;
		// For example "adp/97/97/97/1.5/123456/00:00:03/01:02/AD": adaptor name, a fixed 97,
		// network, data source, CPU rate, memory, CPU time, elapsed time and a closing "AD";
		// memory comes before CPU time.
		val = AdaptorConfig.getInstance().getAdaptorName() + '/' //아답터명
				+ 97
				+ '/'	+ HeartbeatAgent.networkStatus
				+ '/'	+ HeartbeatAgent.dataSourceStatus
				+ '/'	+ cpu_rate
				+ '/'	+ mem
				+ '/'	+ cpu_time
				+ '/'	+ elapsed
				+ '/'	+ "AD";
		
		return val;
	}


	public void run() {
		// The pid is loaded first because the ps branch of getSystemResource needs it.
		getPid();
		getNetworkStatus();
		dataSourceStatus = getDataSourceStatus();
		getSystemResource();
	}// run
}
