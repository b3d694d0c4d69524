package com.welvoria.whatsleftlite.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Class that contains the memory statistics of the system including:
 * 
 * -the total memory
 * -the free memory
 * -the memory cached
 * 
 * Class can be used with the following way:
 * 
 * MemInfo meminfo = new MemInfo();
 * String total   = "Total memory  : " + meminfo.getTotalMemory();
 *
 */
public final class MemInfo {
	
	/**
	 * Holds the total memory of the device
	 */
	private long totalMemory = 0;
	
	/**
	 * Holds the free memory of the device
	 */
	private long freeMemory = 0;
	
	/**
	 * Holds the cached memory of the device
	 */
	private long cachedMemory = 0;
	
	/**
	 * Reads /proc/meminfo once, so the values are a snapshot taken at construction, in kB.
	 */
	public MemInfo(){
		readMemInfo();
	}
	
	/**
	 * Reads the memory information from the meminfo file in the 
	 * proc directory.
	 */
	private void readMemInfo(){
		
		BufferedReader reader;
    	
	    try {
	    	
	    	// Reads the file lines one by one
	    	
	    	reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/meminfo")), 1000);
	    	String line = null;
			
	    	// While lines are being read, the information is being stored;
	    	// the trailing " kB" is cut off before parsing
	    	while((line = reader.readLine()) != null){
				
	    		// A line without ':' keeps the whole line in tokens[0] and matches none of the
	    		// keys.
	    		String[] tokens = line.split(":");
	    		
	    		if (tokens[0].equals("MemTotal")){
	    			// Drops the last three characters (" kB") before parsing. For example,
	    			// "MemTotal:  2048 kB" gives 2048. A shorter or non-numeric value throws an
	    			// unchecked exception that the IOException catch does not handle.
	    			this.totalMemory = Long.parseLong(tokens[1].substring(0, tokens[1].length() - 3).trim());
	    		}
				
	    		if (tokens[0].equals("MemFree")){
	    			this.freeMemory = Long.parseLong(tokens[1].substring(0, tokens[1].length() - 3).trim());
	    		}
	    		
	    		if (tokens[0].equals("Cached")){
	    			this.cachedMemory = Long.parseLong(tokens[1].substring(0, tokens[1].length() - 3).trim());
	    		}
	    	}
			
	    	reader.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * 
	 * @return the total memory
	 */
	public long getTotalMemory()  {
		return this.totalMemory;
	}
	
	/**
	 * 
	 * @return the free memory
	 */
	public long getFreeMemory()  {
		return this.freeMemory;
	}
	
	/**
	 * 
	 * @return the cached memory
	 */
	public long getCachedMemory()  {
		return this.cachedMemory;
	}
}
