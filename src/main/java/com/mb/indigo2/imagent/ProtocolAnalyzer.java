/*
 * Parses a message into an integer job code and string arguments: the text is cut at each literal
 * "^#", the first piece becomes the job code and the rest become the arguments. The constructor
 * parses at once, so a ProtocolAnalyzer exists only for a message whose first piece is an integer.
 */
package com.mb.indigo2.imagent;

import java.util.Vector;

public class ProtocolAnalyzer {
	private String msg;
	private int job_code;
	private String[] arg_values;
	public static final String MESSAGE_DELEMETER = "^#";

	public ProtocolAnalyzer(String msg) throws MissingProtocolException {
		this.msg = msg;
		analyze();
	}

	private void analyze() throws MissingProtocolException {

		Vector parts = getCuttingString(msg, MESSAGE_DELEMETER);
		// getCuttingString always returns at least one piece, so "900" gives job code 900 and no
		// arguments.
		if(parts.size() == 0)
			throw new MissingProtocolException("no have message delemeter");
		String temp = (String)parts.elementAt(0);
		try{
			job_code = Integer.parseInt(temp);
		} catch(NumberFormatException ne){
			throw new MissingProtocolException("job code " + temp + " is not int type");
		}
		// "110^#1234" gives job code 110 and arguments ["1234"]; empty pieces are kept, so "97^#"
		// gives [""].
		arg_values = new String[parts.size() - 1];
		for(int i = 1 ; i < parts.size() ; i++){
			arg_values[i-1] = (String)parts.elementAt(i);
		}
	}

	public int getJobCode(){
		return job_code;
	}

	public String[] getArgs(){
		return arg_values;
	}

	public Vector getCuttingString(String source, String delimiter) {
			Vector pieces = new Vector();
			String temp = source;
			while(true){
				// indexOf matches the delimiter literally, so "^" has no regex meaning here.
				if(temp.indexOf(delimiter) == -1 ){
					pieces.add(temp);
					break;
				}
				int i = temp.indexOf(delimiter);
				pieces.add(temp.substring(0, i));
				temp = temp.substring(i + delimiter.length(), temp.length());
			}
			return pieces;
	}
}
