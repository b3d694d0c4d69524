/*
 * Keeps one shared snapshot of memory, storage and battery figures, plus a history of
 * battery-level samples that it turns into a remaining-time text. The private constructor loads
 * the history from the app file battlevels, trims it, then calls refreshStats. refreshStats
 * rereads RAM, internal storage, primary external storage and extra external storage, and ends by
 * calling updateBattery. Each refresh sets a changed flag when a formatted value differs from the
 * previous one, and only the setters clear those flags. updateBattery appends a sample whenever
 * the percentage moves, and recomputes the estimate texts while the battery flag is set.
 */
package com.welvoria.whatsleftlite.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.BatteryManager;

import com.welvoria.whatsleftlite.R;
import com.welvoria.whatsleftlite.util.BatteryHelper;
import com.welvoria.whatsleftlite.util.MemInfo;
import com.welvoria.whatsleftlite.util.SizeFormatter;
import com.welvoria.whatsleftlite.util.StorageInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.TimeZone;

public final class BatteryMonitor {
	
	
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static BatteryMonitor instance = null;
	
	private double freeRam;
	private double totalRam;
	private double freeInternal;
	private double totalInternal;
	/**
	 * Set to -1 for both free and total when external storage is not mounted.
	 */
	private double freeSd;
	private double totalSd;
	/**
	 * Summed over every extra external path; -1 when external storage is not mounted.
	 */
	private double freeExtSd;
	private double totalExtSd;
	
	private int batteryLevel;
	private int batteryStatus;
	private int batteryScale;
	
	/**
	 * Each flag is set when a displayed value changes and is cleared only through its setter.
	 */
	private boolean ramChanged;
	private boolean internalChanged;
	private boolean sdChanged;
	private boolean batteryChanged;
	
	/**
	 * Upper bound on samples kept in memory and written back by the constructor; the oldest
	 * samples are dropped first.
	 */
	private int maxSamples = 125;
	
	/**
	 * Ordered oldest first: appended at the end by updateBattery and trimmed from index 0.
	 */
	private ArrayList<BatterySample> history = new ArrayList<BatterySample>();
	
	/**
	 * Both texts start from resource strings and are overwritten in updateBattery by formatTime
	 * results or fixed texts.
	 */
	private String remainingText;
	private String estimateText;
	
	private BatteryMonitor(Context context) {
		
		//Inizializzo messaggi
		Resources res = context.getResources();
		remainingText = res.getString(R.string.batteryremvalue);
		estimateText = res.getString(R.string.batteryestrem);
		
	      // Any failure other than reaching end of file, such as a missing file on first run, is
	      // swallowed and leaves whatever samples were already read.
	      try {
			// Each record is a long timestamp, a char separator, a double level and another char
			// separator; this is the same layout written below and in updateBattery.
			DataInputStream file = new DataInputStream(context.openFileInput("battlevels"));
			try {
				while (true) {
					long time = file.readLong();
					file.readChar();
					double level = file.readDouble();
					file.readChar();
					//Controllo che il dato sia corretto, in caso contrario lo ignoro
					if (time > 1300814845306L && level >= 0 && level <= 100)
						history.add(new BatterySample(time,level));
				}//Fine lettura dati
				
			} catch (EOFException eof) {
				// End of file is the normal exit from the read loop, and the input stream is
				// closed only on this path.
				file.close();
				if (history.size() > maxSamples) {
				//Riscrivo il file eliminando le voci in eccesso
					while (history.size() > maxSamples) {
						history.remove(0);
					}
					// MODE_PRIVATE overwrites the file, so it is rewritten with only the newest
					// maxSamples records. Example: 140 stored records leave the newest 125.
					FileOutputStream fos = context.openFileOutput("battlevels", Context.MODE_PRIVATE);
					DataOutputStream out = new DataOutputStream(fos);
					Iterator<BatterySample> iter = history.iterator();
					while (iter.hasNext()) {
						BatterySample sample = iter.next();
						long time = sample.getTimestamp();
						out.writeLong(time);
						out.writeChar('\n');
						double level = sample.getLevel();
						out.writeDouble(level);
						out.writeChar('\n');
					}
					out.close();
				}
			}
		} catch (Exception e) {
			
		}
	      
	      // batteryLevel is still 0 at this point, so any nonzero reading counts as a change and
	      // adds a history sample.
	      refreshStats(context);
		
	}
	
	/**
	 * The context is used only on the first call; later calls return the same instance whatever
	 * context is passed.
	 */
	public static BatteryMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new BatteryMonitor(context);
        }
        
        return instance;
    }
	
	/**
	 * Renders a duration in milliseconds by formatting it as a GMT time of day, which holds while
	 * the duration stays under 20 hours. Examples: 2,400,000 gives 40m; 5,400,000 gives 1h 30m;
	 * 12,600,000 gives 3h; 40,000,000 gives 11h; 72,000,000 or more gives > 20h.
	 */
	private static String formatTime(long timestamp){
		 
		 	Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(timestamp);
			
			SimpleDateFormat timeformat;
			
			//yyyy for year
			//M for month
			//d for day of month
			//H for hour 0-23
			//h for hour 1-12
			//m for minutes
			//s for seconds
			//a for AM/PM
			
			if (timestamp < 72000000L) { //20 ore
			
				if (timestamp < 36000000L) { //10 ore
					if (timestamp  < 10800000L) { //3 ore
						if (timestamp < 3600000L) {
							timeformat = new SimpleDateFormat("mm'm'");
						} else {
							timeformat = new SimpleDateFormat("H'h' mm'm'");
						}
					} else {
						timeformat = new SimpleDateFormat("H'h'");
					}
				} else {
					timeformat = new SimpleDateFormat("HH'h'");
				}
				
				//Imposto il timezone a GMT +0
				timeformat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
				
			    return timeformat.format(cal.getTime());
			} else {
				return "> 20h";
			}
		 
	 }
	
	public final String getEstimateText() {
		return estimateText;
	}
	
	public final void setEstimateText(String estimateText) {
		this.estimateText = estimateText;
	}
	
	public final void setRamChanged(boolean ramChanged) {
		this.ramChanged = ramChanged;
	}
	
	public final String getRemainingText() {
		return remainingText;
	}

	/**
	 * Sets each changed flag when a value, as formatted for display, differs from the previous
	 * one, so byte-level drift that leaves the text unchanged is ignored. It ends with
	 * updateBattery, so one call refreshes every figure.
	 */
	public final void refreshStats(Context context) {
		double lastFreeRam = freeRam;
		double lastTotalRam = totalRam;
		MemInfo memInfo = new MemInfo();
		// Cached memory is counted as free.
		freeRam = memInfo.getFreeMemory() + memInfo.getCachedMemory();
		totalRam = memInfo.getTotalMemory();
		//Controllo che vi siano differenze nella ram libera (al byte non importa)
		String lastFreeRamString = SizeFormatter.formatSizeWhole(lastFreeRam);
		String freeRamString = SizeFormatter.formatSizeWhole(freeRam);
		String lastTotalRamString = SizeFormatter.formatSizeWhole(lastTotalRam);
		String totalRamString = SizeFormatter.formatSizeWhole(totalRam);
		//Se vi sono differenze allora aggiorna
		if (!freeRamString.equals(lastFreeRamString) || !lastTotalRamString.equals(totalRamString))
			ramChanged = true;
		
		double lastFreeInternal = freeInternal;
		double lastTotalInternal = totalInternal;
		freeInternal = StorageInfo.getInternalFreeBytes();
		totalInternal = StorageInfo.getInternalTotalBytes();
		//Controllo che vi siano differenze nella memoria interna libera (al byte non importa)
		String lastFreeInternalString = SizeFormatter.formatSize(lastFreeInternal);
		String freeInternalString = SizeFormatter.formatSize(freeInternal);
		String lastTotalInternalString = SizeFormatter.formatSize(lastTotalInternal);
		String totalInternalString = SizeFormatter.formatSize(totalInternal);
		//Se vi sono differenze allora aggiorna
		if (!freeInternalString.equals(lastFreeInternalString) || !lastTotalInternalString.equals(totalInternalString))
			internalChanged = true;
		
		double lastFreeSd = freeSd;
		double lastTotalSd = totalSd;
		if (StorageInfo.isExternalMounted()) {
			freeSd = StorageInfo.getExternalFreeBytes();
			totalSd = StorageInfo.getExternalTotalBytes();
		} else {
			freeSd = -1;
			totalSd = -1;
		}
		//Controllo che vi siano differenze nella scheda SD libera (al byte non importa)
		String lastFreeSdString = SizeFormatter.formatSize(lastFreeSd);
		String freeSdString = SizeFormatter.formatSize(freeSd);
		String lastTotalSdString = SizeFormatter.formatSize(lastTotalSd);
		String totalSdString = SizeFormatter.formatSize(totalSd);
		//Se vi sono differenze allora aggiorna
		if (!freeSdString.equals(lastFreeSdString) || !lastTotalSdString.equals(totalSdString))
			sdChanged = true;
		
		//Controllo memorie esterne
		freeExtSd = 0;
		// Reset before summing so totals do not accumulate across refreshes; with no paths both
		// stay 0, which WhatsLeft treats as no extra storage.
		totalExtSd = 0;
		if (StorageInfo.isExternalMounted()) {

			//Tutte le sd esterne
			ArrayList<String> allStorages= StorageInfo.getExternalStoragePaths();
			Iterator<String> iter = allStorages.iterator();
			while (iter.hasNext()) {
				String path = iter.next();
				freeExtSd = freeExtSd + StorageInfo.getFreeBytes(path);
				totalExtSd = totalExtSd + StorageInfo.getTotalBytes(path);
			}
		} else {
			freeExtSd = -1;
			totalExtSd = -1;
		}
		
		updateBattery(context);
	}
	
	public final void setRemainingText(String remainingText) {
		this.remainingText = remainingText;
	}
	
	public final void setInternalChanged(boolean internalChanged) {
		this.internalChanged = internalChanged;
	}

	/**
	 * Returns the live list rather than a copy, so changes made by callers affect later estimates.
	 */
	public final ArrayList<BatterySample> getHistory() {
		return history;
	}

	/**
	 * Reads the battery state from the sticky ACTION_BATTERY_CHANGED intent. Records a sample only
	 * when the percentage moves, and rebuilds remainingText and estimateText while batteryChanged
	 * is set.
	 */
	public final void updateBattery(Context context) {
		
		int lastBatteryLevel = batteryLevel;
		int lastBatteryStatus = batteryStatus;
		
		//Leggo i dati sulla batteria
    	Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    	// Registering a null receiver only returns the last sticky battery intent; missing extras
    	// default to level 0, status 0 and scale 100.
    	batteryLevel   = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
   	    batteryStatus  = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
    	batteryScale   = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Converted to a percentage with the reported scale before any comparison.
		batteryLevel   = BatteryHelper.batteryPercent(batteryLevel, batteryScale);
		
		//Se batteryLevel o lo stato sono cambiati aggiorno
        if (batteryLevel != lastBatteryLevel || batteryStatus != lastBatteryStatus) {
        	batteryChanged = true;
        	// A change in status alone sets the flag but adds no sample.
        	if (batteryLevel != lastBatteryLevel) {
        		//Aggiorno la history
        		BatterySample sample = new BatterySample(System.currentTimeMillis(),batteryLevel);
				history.add(sample);
				while (history.size() > maxSamples) {
					history.remove(0);
				}
				//Aggiorno il file
				try {
					// MODE_APPEND adds one record; the file is trimmed only when the constructor
					// next loads it, so meanwhile it can hold more than maxSamples records.
					FileOutputStream fos = context.openFileOutput("battlevels", Context.MODE_APPEND);
					DataOutputStream out = new DataOutputStream(fos);
					long time = sample.getTimestamp();
					out.writeLong(time);
					out.writeChar('\n');
					double level = sample.getLevel();
					out.writeDouble(level);
					out.writeChar('\n');
					out.close();
				} catch (Exception e) {

				}
				
        	}    	
        }
        
        //Calcolo l'autonomia residua
        if(batteryChanged) {
        	
        	// This block runs on every call while batteryChanged stays true, not only on calls
        	// that saw a change.
        	Resources res = context.getResources();
        	String batteryEstNoData = res.getString(R.string.batteryestnodata);
        	
        	// When charging, compares the newest sample with at most three earlier ones and uses
        	// the first with a lower level. Remaining time is elapsed × (100 − level) / gain.
        	// Example: 60% now and 50% ten minutes earlier give 600,000 × 40 / 10 = 2,400,000 ms,
        	// shown as 40m. With no such sample, the no-data text stays.
        	if (batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
        		//SONO ALIMENTATO, CARICA IN CORSO
    			
    			//Salvo il primo sample
    			ListIterator<BatterySample> hiter = history.listIterator(history.size());
    			remainingText = batteryEstNoData;
    			if (hiter.hasPrevious()) {
            		BatterySample first = hiter.previous();
            		BatterySample second;
            		int iter=0;
            		boolean found = false;
            		while(hiter.hasPrevious() && !found && iter < 3) {
            			second = hiter.previous();
            			
            			//Controllo che ci sia stata una carica
            			if (second.getLevel() < first.getLevel()) {
                			found = true;
                			long t1 = second.getTimestamp();
                			long t2 = first.getTimestamp();
                			double l1 = second.getLevel();
                			double l2 = first.getLevel();
                			
                			
                			remainingText = BatteryMonitor.formatTime((t2-t1)*(100-(int)(first.getLevel()))/((long)(l2-l1)));
                		}
            			
            			iter++;
            		}
    			}
    			
    			estimateText = res.getString(R.string.batteryestcarica);
    			
    		} else if (batteryStatus == BatteryManager.BATTERY_STATUS_FULL) {
    			remainingText = "> 20h";
    		} else {
    			//NON SONO ALIMENTATO
    			remainingText = batteryEstNoData;
    			
    			//Salvo il primo sample
    			ListIterator<BatterySample> hiter = history.listIterator(history.size());
    			BatterySample first = null;
    			long elapsed = 0;
    			if (hiter.hasPrevious()) {
            		BatterySample low = null;
            		first = hiter.previous();
            		BatterySample second;
            		
            		ArrayList<BatterySample> recentSamples = new ArrayList<BatterySample>();
            		
            		boolean found = false;
            		
            		// Collects earlier samples newest first and stops after the first one more
            		// than an hour older than the newest; that sample is included.
            		while(hiter.hasPrevious() && !found) {
            			second = hiter.previous();
            			recentSamples.add(second);
            			
            			if (second.getTimestamp() + 3600000L < first.getTimestamp()) {
            				found = true;
            			}
            		}
            		
            		// recentSamples is newest-first, so walking it from the end picks the oldest
            		// sample in the window whose level is higher than the newest.
            		ListIterator<BatterySample> recentIter = recentSamples.listIterator(recentSamples.size());
            		
            		found = false;
            		while(recentIter.hasPrevious() && !found) {
            			second = recentIter.previous();
            			
            			//Controllo che ci sia stata una scarica
            			if (second.getLevel() > first.getLevel()) {
                			found = true;
                			low = second;
                		}
            		}
            		
            		if (found) {
            			long t1 = low.getTimestamp();
            			long t2 = first.getTimestamp();
            			double l1 = low.getLevel();
            			double l2 = first.getLevel();
            			
            			//Approssimo per eccesso di qualche tacca percentuale
            			//così da avere un po' più di autonomia al momento di uscire
            			int adjustedLevel = (int)(first.getLevel());
            			// Lowering the level shortens the estimate: 50 becomes 45, 9 becomes 6, 6
            			// becomes 5, and 5 or less is kept.
            			if (adjustedLevel > 10)
            				adjustedLevel -= 5;
            			else if (adjustedLevel > 7)
            				adjustedLevel -= 3;
            			else if (adjustedLevel > 5)
            				adjustedLevel--;
            			
            			// The rate estimate is adjusted level × window / drop. Example: 50% now
            			// and 55% thirty minutes earlier give 45 × 1,800,000 / 5 = 16,200,000 ms,
            			// no later factor applies, and the result shows as 4h. Windows under 2
            			// minutes replace this with a fixed value by level, windows under 4 or 10
            			// minutes scale it up, and windows over 1.5, 2.5 or 5 hours scale it down.
            			elapsed = adjustedLevel * (t2 - t1) / ((long)(l1 - l2));
            			
            			
            			//Se da meno di due min che sono su una percentuale, mi baso su quello
            			if (t2-t1 < 120000L) {
            				if (adjustedLevel > 60)
            					elapsed = 72000000L;
            				else if (adjustedLevel > 40)
            					elapsed = 36000000L;
            				else if (adjustedLevel > 25)
            					elapsed = 18000000L;
            				else if (adjustedLevel > 15)
            					elapsed = 7200000L;
            				else
            					elapsed = 1800000L;
            			} else if (t2-t1 < 240000L)
            				elapsed = (long)(elapsed * 2.5);
            			else if (t2-t1 < 600000L)
            				elapsed = (long)(elapsed * 1.5);
            			
            			//Se la rilevazione non è valida la riduco
            			if (t2-t1 > 18000000L) //5 ore
            				elapsed = elapsed / 5;
            			else if (t2-t1 > 9000000L) //2.5 ore
            				elapsed = (long)(elapsed / 2.5);
            			else if (t2-t1 > 5400000L) //1.5 ore
            				elapsed = (long)(elapsed / 1.5);
            			
            			//Riduco più il valore calcolato se ho poca carica
        				//Riduco di molto se la carica è estremamente bassa
            			if (adjustedLevel < 20)
            				elapsed = elapsed / 2;
            			else if (adjustedLevel < 40)
            				elapsed = (long)(elapsed / 1.5);
            			
            			
            			// The value passes through formatTime, so any result of 20 hours or more
            			// shows as > 20h.
            			remainingText = BatteryMonitor.formatTime(elapsed);
            			
            			
            		}
            		
    			}
    			
    			// When no usable drop was found, falls back to a fixed guess by percentage; for
    			// example, 30% gives 5h.
    			if (remainingText.equals(batteryEstNoData)) {
        			if (batteryLevel > 60)
        				remainingText = "> 20h";
        			else if (batteryLevel > 40)
        				remainingText = "10h";
        			else if (batteryLevel > 25)
        				remainingText = "5h";
        			else if (batteryLevel > 15)
        				remainingText = "2h";
        			else
        				remainingText = "30m";
        		}
    			
    			estimateText = res.getString(R.string.batteryestrem);
        		
    		}
        }
	}

	public final void setSdChanged(boolean sdChanged) {
		this.sdChanged = sdChanged;
	}

	public final void setBatteryChanged(boolean batteryChanged) {
		this.batteryChanged = batteryChanged;
	}

	public final int getBatteryStatus() {
		return batteryStatus;
	}

	public final boolean isRamChanged() {
		return ramChanged;
	}

	public final boolean isInternalChanged() {
		return internalChanged;
	}

	public final boolean isSdChanged() {
		return sdChanged;
	}

	public final boolean isBatteryChanged() {
		return batteryChanged;
	}

	public final double getFreeRam() {
		return freeRam;
	}

	public final double getTotalRam() {
		return totalRam;
	}

	public final double getFreeInternal() {
		return freeInternal;
	}

	public final double getTotalInternal() {
		return totalInternal;
	}

	public final double getFreeSd() {
		return freeSd;
	}

	public final double getTotalSd() {
		return totalSd;
	}

	public final int getBatteryLevel() {
		return batteryLevel;
	}

	public final double getFreeExtSd() {
		return freeExtSd;
	}

	public final double getTotalExtSd() {
		return totalExtSd;
	}
}
