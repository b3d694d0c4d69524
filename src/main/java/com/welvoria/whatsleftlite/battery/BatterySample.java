/*
 * Pairs a capture time in milliseconds with a battery percentage; the values never change after
 * construction and form one history entry.
 */
package com.welvoria.whatsleftlite.battery;

public final class BatterySample {
	   
	   private long timestamp;
	   
	   private double level;
	   
	   
	   public BatterySample(long timestamp, double level) {
	      this.timestamp = timestamp;
	      this.level = level;
	   }
	   
	   public final long getTimestamp() {
	      return timestamp;
	   }
	   
	   public final double getLevel() {
	      return level;
	   }
	}
