/*
 * Small file helpers over java.io.File: writing text with parent directories created on demand,
 * reading a whole text file as a string, deleting one file or the plain files of a directory, and
 * creating a directory tree. Failures reach the caller as IOException; writeFile and readFile keep
 * only the message of the underlying error. HeartbeatAgent uses readFile to load the adaptor pid.
 */
package com.mb.indigo2.imagent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileHandler {

	public void writeFile(String text, String filePath) throws IOException {
		// Overwrites any existing content.
		this.writeFile(text, filePath, false);
	}
	
	public void writeFile(String text, String filePath, boolean append) throws IOException {
		try {
            File f = new File(filePath);
			// A bare file name has no parent, so the next check fails and is reported as an
			// IOException.
			File dir = f.getParentFile();
			if(!dir.exists()) {
				this.makeSubDirectory(dir.getAbsolutePath());
			}
			// The permission check runs before opening, giving a message that names the directory.
			if(!dir.canWrite()){
				throw new IOException("has no permission write " + dir.getAbsolutePath());
			}
			// With append false an existing file is truncated; with true the text is added at its
			// end.
			FileWriter fw = new FileWriter(filePath, append);
			try {
				fw.write(text);
				fw.flush();
			} finally {
				fw.close();
			}
		} catch(Exception e){
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}
	
	/**
	 * 파일의 현재 내용을 string으로 return
	 * @param filePath
	 * @throws IOException
	 */
	public String readFile(String filePath) throws IOException{
		StringBuffer content = new StringBuffer();
		FileReader fis = null;
		BufferedReader  bis = null;
		
		try {
			fis = new FileReader(filePath);
			bis = new BufferedReader(fis);
			String aLine = "";
			while((aLine = bis.readLine()) != null){
				// Every line, including the last, gets a "\n", and "\r\n" endings become "\n": a
				// file holding "1234" without a newline yields "1234\n", and an empty file yields
				// "".
				content.append(aLine + "\n");
			}
		} catch(Exception e){
			throw new IOException(e.getMessage());
		} finally {
			try{
				if(bis != null) bis.close();
			} catch(IOException ie){}
			
			try{
				if(fis != null) fis.close();
			} catch(IOException ie){}
		}
		return content.toString();
	}
	
	/**
	 * 파일의 현재 내용을 string으로 return
	 * @param file_path
	 * @throws IOException
	 */
	public String readFile(File file_path) throws IOException{
		StringBuffer content = new StringBuffer();
		FileReader fis = null;
		BufferedReader  bis = null;

		try {
			// Same steps as the String overload, for callers that already hold a File.
			fis = new FileReader(file_path);
			bis = new BufferedReader(fis);
			String aLine = "";
			while((aLine = bis.readLine()) != null){
				content.append(aLine + "\n");
			}
		} catch(Exception e){
			throw new IOException(e.getMessage());
		} finally {
			try{
				if(bis != null) bis.close();
			} catch(IOException ie){}

			try{
				if(fis != null) fis.close();
			} catch(IOException ie){}
		}
		return content.toString();
	}	
	
	/**
	 * 파일을 삭제
	 * @param filePath
	 * @throws IOException
	 */
	public void deleteFile(String filePath) throws IOException {
		File f = new File(filePath);
		// Checks run in order, so a missing path reports "is not exist" before any permission
		// question.
		if(!f.exists()){
			throw new IOException(filePath + " is not exist");
		}
		if(f.isDirectory()){
			throw new IOException(filePath + " is not file");
		}
		if(!f.canWrite()){
			throw new IOException(filePath + " has no write permission");
		}
		if(!f.delete()){
			throw new IOException("fail to remove " + filePath);
		}
	}
	
	/**
	 * 디렉토리안의 모든 파일을 삭제
	 * @param filePath
	 * @throws IOException
	 */
	public void deleteAllFile(String filePath) throws IOException {
		File f = new File(filePath);
		// Only an existing regular file is rejected here; a missing path lists as null and is
		// treated as empty, so nothing is deleted.
		if(f.isFile()){
			throw new IOException(filePath + " is not directory");
		}
		
		String[] list = f.list();
		if(list == null){
			list = new String[0];
		}
		
		for(int i = 0 ; i < list.length ; i++){
			File aFile = new File(filePath + File.separator + list[i]);
			// Subdirectories are also checked for write permission, though only regular files are
			// deleted; the first failure stops the loop and files already removed stay removed.
			if(!aFile.canWrite()){
				throw new IOException(list[i] + " has no write permission");
			}
			if(aFile.isFile()){
				if(!aFile.delete()){
					throw new IOException("fail to remove " + list[i]);
				}
			}
		}
	}
	
	/**
	 * 하위 디렉토리를 생성
	 * @param filePath
	 * @throws IOException
	 */
	public void makeSubDirectory(String filePath) throws IOException {
		File f = new File(filePath);
		// An existing path returns at once, even if it is a regular file.
		if(f.exists()) return;
		
		f = f.getParentFile();
		// A parent that is a regular file cannot hold a directory, so this is reported before
		// mkdirs, which creates every missing ancestor.
		if(f.isFile()){
			throw new IOException(filePath + " is not directory");
		}
		File newDirectory = new File(filePath);
		if(!newDirectory.mkdirs()){
			throw new IOException("fail to make " + filePath + " directory");
		}
	}
}
