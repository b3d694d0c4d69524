/*
 * Builds the main screen, which shows free and total RAM, internal storage, primary and extra
 * external storage, and battery state. onCreate gets the shared BatteryMonitor, refreshes it, and
 * writes its figures into text views and per-mille progress bars. It then registers a battery
 * receiver and keeps the battery views in package-visible fields. Saved preferences decide whether
 * a changelog or purchase dialog opens at start. Dialogs are built by numeric id in onCreateDialog
 * and can also be opened from the options menu, and an ad view is built in every onResume and
 * removed in onPause.
 */
package com.welvoria.whatsleftlite.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvoria.whatsleftlite.R;
import com.welvoria.whatsleftlite.eula.EulaDialog;
import com.welvoria.whatsleftlite.battery.BatteryMonitor;
import com.welvoria.whatsleftlite.util.BatteryHelper;
import com.welvoria.whatsleftlite.util.SizeFormatter;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class WhatsLeft extends Activity {
	
	/**
	 * Set in each onCreate from the screen-size bits and read by onResume to pick the ad size;
	 * because it is static, it holds the value from the latest creation.
	 */
	private static boolean largeScreen;
	/**
	 * Counts onCreate runs that reach the purchase check; because it is static it survives
	 * activity recreation, but it starts again at 0 in a new process.
	 */
	private static int startCount = 0;
	/**
	 * Replaced in each onResume and detached in onPause, so paired calls leave only one ad view in
	 * the layout.
	 */
	private AdView adView;
	private LinearLayout adsLayout;
	private ViewGroup.LayoutParams adLayoutParams;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
	 * because unregistering a receiver that is not registered throws.
	 */
	private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);
	
	TextView batteryLevelView;
	TextView batteryStatusView;
	
	ProgressBar batteryProgress;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        //Controllo la EULA
        EulaDialog.showEula(this);
        
        adsLayout = (LinearLayout) findViewById(R.id.adslayout);
		// Both dimensions fill the parent; the same params object is reused for every ad view
		// built in onResume.
		adLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);

        //Determino il tipo di screen
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
        		Configuration.SCREENLAYOUT_SIZE_XLARGE)
        		largeScreen = true;
        else
        	largeScreen = false;
       
        //Controllo la versione per il changelog ed eventualmente per comprare
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // FIRST_START defaults to true, so a fresh install takes the first branch, which only
        // records the version and opens no dialog.
        boolean firstStart = prefs.getBoolean("FIRST_START", true);
        try
        {   
        	// The lookup uses the installed package's versionCode; if it fails, the catch below
        	// skips every dialog decision for this start.
        	int newVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            if (firstStart)
            {
            	//Se è la prima partenza mi limito a salvare il numero release
            	SharedPreferences.Editor ed = prefs.edit();
            	ed.putBoolean("FIRST_START", false);
            	ed.putInt("VERSIONE", newVer);
            	ed.commit();
            	
            } else {
            	// A missing VERSIONE reads as 0, so any positive versionCode counts as an upgrade.
            	// Example: stored 3 and installed 4 saves 4 and opens the changelog dialog (id 5).
            	int oldVer = prefs.getInt("VERSIONE", 0);
            	if (oldVer < newVer) {
            		//Aggiorno il changelog
            		SharedPreferences.Editor ed = prefs.edit(); 
            		ed.putInt("VERSIONE", newVer);
            		ed.commit();
            		showDialog(5);
            	} else {
            		//Controllo se il dialog di acquisto è già stato mostrato
            		if (!prefs.getBoolean("BUY", false)) {
            			//Se ancora non ha comprato mostro il messaggio dopo
            			//le prime 50 aperture
            			startCount++;
            			// Once the count passes 50, the BUY flag is saved before the dialog opens,
            			// so this path shows the purchase prompt at most once; the menu can still
            			// open it.
            			if (startCount > 50) {
                    		SharedPreferences.Editor ed = prefs.edit();
                    		//Setto buy a true per mostrare il dialog di compra una sola volta
                    		ed.putBoolean("BUY", true);
                    		ed.commit(); 
                    		showDialog(4);
                    	}
            		}
            	}
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.w("Unable to get version code. Will not show changelog", e);
        }
        
        //Recupero il singleton
        BatteryMonitor bm = BatteryMonitor.getInstance(getApplicationContext());
        //Aggiorno le statistiche (utile se il singleton era già inizializzato)
        bm.refreshStats(getApplicationContext());
        
        //MEMORIA RAM
        
        TextView freeRam = (TextView)findViewById(R.id.freemem);
        TextView totalRam = (TextView)findViewById(R.id.memtotal);
        // Free RAM here already includes cached memory, as refreshStats computes it.
        double freeRamDouble = bm.getFreeRam();
        double totalRamDouble = bm.getTotalRam();
        
        freeRam.setText(SizeFormatter.formatSizeCompact(freeRamDouble)+ " ");
        totalRam.setText(" " + SizeFormatter.formatSizeCompact(totalRamDouble) + " ");
        
        ProgressBar progressRam = (ProgressBar) findViewById(R.id.progressRAM);
        progressRam.setMax(1000);
        // Progress is the free share in thousandths: 300 MB free of 1000 MB gives 300 of 1000, so
        // the bar shows free space, not used space.
        progressRam.setProgress((int)((freeRamDouble*1000)/totalRamDouble));
        
        
        //Estraggo memoria interna
        
        TextView freeInterna = (TextView)findViewById(R.id.freeinterna);
        TextView internaTotal = (TextView)findViewById(R.id.internatotal);
        double freeInternaDouble = bm.getFreeInternal();
        double internaTotalDouble = bm.getTotalInternal();
        
        freeInterna.setText(SizeFormatter.formatSize(freeInternaDouble) + " ");
        internaTotal.setText(" " + SizeFormatter.formatSize(internaTotalDouble) + " ");
        
        ProgressBar progressIntBar = (ProgressBar) findViewById(R.id.progressInterna);
        progressIntBar.setMax(1000);
        progressIntBar.setProgress((int)((freeInternaDouble*1000)/internaTotalDouble));
        
        ProgressBar progressSdBar = (ProgressBar) findViewById(R.id.progressSD);
        TextView freeSd = (TextView)findViewById(R.id.sdfree);
        TextView totalSd = (TextView)findViewById(R.id.sdtotal);
        
        // refreshStats stores -1 when external storage is not mounted; the bar then turns
        // indeterminate and the labels give way to the not-available text in the accent color.
        if(bm.getFreeSd() != -1) {
        	double freeSdDouble = bm.getFreeSd();
        	double totalSdDouble = bm.getTotalSd();
        	
        	freeSd.setText(SizeFormatter.formatSize(freeSdDouble) + " ");
        	totalSd.setText(" " + SizeFormatter.formatSize(totalSdDouble) + " ");
        	
            progressSdBar.setIndeterminate(false);
            progressSdBar.setMax(1000);
        	
            progressSdBar.setProgress((int)((freeSdDouble*1000)/totalSdDouble));
        } else {
        	TextView freeSdText = (TextView)findViewById(R.id.freeSD);
        	TextView totalSdText = (TextView)findViewById(R.id.totalSD);
        	
        	totalSdText.setText("");
        	
        	progressSdBar.setIndeterminate(true);
        	
        	freeSd.setText("");
        	totalSd.setText("");
        	
        	freeSdText.setText(R.string.notsd);
        	freeSdText.setTextColor(BatteryHelper.accentColor);
        }
        
        //Memorie esterne aggiuntive
        ProgressBar progressextSdBar = (ProgressBar) findViewById(R.id.progressextSD);
        TextView freeExtSd = (TextView)findViewById(R.id.extsdfree);
        TextView totalExtSd = (TextView)findViewById(R.id.extsdtotal);
        
        // The extra-storage total is a sum over all reported paths: 0 when there are no paths and
        // -1 when unmounted. Only a positive total shows figures; otherwise the bar is hidden with
        // GONE.
        if(bm.getTotalExtSd() > 0) {
        	double freeSdDouble = bm.getFreeExtSd();
        	double totalSdDouble = bm.getTotalExtSd();
        	
        	freeExtSd.setText(SizeFormatter.formatSize(freeSdDouble) + " ");
        	totalExtSd.setText(" " + SizeFormatter.formatSize(totalSdDouble) + " ");
        	
            progressextSdBar.setIndeterminate(false);
            progressextSdBar.setVisibility(View.VISIBLE);
            progressextSdBar.setMax(1000);
        	
            progressextSdBar.setProgress((int)((freeSdDouble*1000)/totalSdDouble));
        } else {
        	TextView freeSdText = (TextView)findViewById(R.id.freeextSD);
        	TextView totalSdText = (TextView)findViewById(R.id.totalextSD);
        	
        	totalSdText.setText("");
        	
        	progressextSdBar.setIndeterminate(true);
        	progressextSdBar.setVisibility(View.GONE);
        	
        	freeExtSd.setText("");
        	totalExtSd.setText("");
        	
        	freeSdText.setText(R.string.notextsd);
        	freeSdText.setTextColor(BatteryHelper.accentColor);
        }
        
        //Registro il broadcast receiver per scoprire lo stato della batteria
        batteryLevelView = (TextView) findViewById(R.id.battlevel);
        batteryStatusView = (TextView) findViewById(R.id.battstatus);
        batteryProgress = (ProgressBar) findViewById(R.id.progressBatt);
        batteryProgress.setMax(100);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state
        // right after registration as well as later changes.
        IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, batteryLevelFilter);
        
        //Imposto OnClicking dei vari box
        
        //Batteria
        View mainbatt = findViewById(R.id.mainbatt);
        mainbatt.setOnClickListener(new BatteryInfoListener(this));
        // The list selector background gives each clickable box visible pressed feedback.
        mainbatt.setBackgroundResource(android.R.drawable.list_selector_background);
        
        View battlevelImage = findViewById(R.id.graficobatt);
    	// The battery graphic has its own listener, separate from the listener on the surrounding
    	// battery box.
    	battlevelImage.setOnClickListener(new ShowChartListener(this));
    	
    	View mainInt = findViewById(R.id.mainint);
        mainInt.setOnClickListener(new ManageAppsListener(this));
        mainInt.setBackgroundResource(android.R.drawable.list_selector_background);
        
        View mainSd = findViewById(R.id.mainsd);
        mainSd.setOnClickListener(new StorageSettingsListener(this));
        mainSd.setBackgroundResource(android.R.drawable.list_selector_background);
        
        View extSd = findViewById(R.id.mainextsd);
        extSd.setOnClickListener(new MemoryCardSettingsListener(this));
        extSd.setBackgroundResource(android.R.drawable.list_selector_background);
        
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    AlertDialog.Builder builder;
	    // Ids 1, 2, 4 and 5 map to the about, help, purchase and changelog dialogs, and any other
	    // id yields null. The activity caches each created dialog by id, so this runs once per id
	    // and later showDialog calls reuse that instance.
	    switch(id) {
	    case 1:
	    	//ABOUT
	    	builder = new AlertDialog.Builder(this);
	    	builder.setTitle(R.string.app_name);
	    	builder.setIcon(android.R.drawable.ic_menu_info_details);
	    	// The negative button here does not decline; it chains to the changelog dialog through
	    	// WhatsNewListener.
	    	builder.setMessage(R.string.aboutstring)
	    	       .setCancelable(true)
	    	       .setPositiveButton(R.string.ok, new AboutOkListener(this))
	    	       .setNeutralButton(R.string.site, new AboutSiteListener(this))
	    	       .setNegativeButton(R.string.whatsnew, new WhatsNewListener(this));
	    	dialog = builder.create();
	    	break;
	    case 2:
	    	//HELP
	    	builder = new AlertDialog.Builder(this);
	    	builder.setTitle(R.string.help);
	    	builder.setIcon(android.R.drawable.ic_menu_help);
	    	builder.setMessage(R.string.helpstring)
	    	       .setCancelable(true)
	    	       .setPositiveButton(R.string.ok, new HelpOkListener(this))
	    	       .setNeutralButton(R.string.site, new HelpSiteListener(this));
	    	dialog = builder.create();
	    	break; 
	    case 4:
	    	//COMPRA
	    	builder = new AlertDialog.Builder(this);
	    	builder.setTitle(R.string.buy);
	    	builder.setIcon(android.R.drawable.ic_lock_lock);
	    	// Opened at start after more than 50 counted starts, or at any time from the buy menu
	    	// item.
	    	builder.setMessage(R.string.buymessage)
	    	       .setCancelable(true)
	    	       .setNegativeButton(R.string.dopo, new CancelAlertListener(this))
	    	       .setPositiveButton(R.string.compra, new BuyListener(this));
	    	dialog = builder.create();
	    	break;
	    // Changelog dialog, opened at start after an upgrade and from the about dialog.
	    case 5:
	    	builder = new AlertDialog.Builder(this);
	    	builder.setTitle(R.string.whatsnew);
	    	builder.setMessage(R.string.whatsnewtext)
	    	       .setCancelable(true)
	    	       .setPositiveButton(R.string.ok, new CancelDialogListener(this));
	    	dialog = builder.create();
	    	break;
	    default:
	    	dialog = null;
	    }
	    return dialog;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }
	
	@Override
	protected void onDestroy() {
    	// Pairs with the registerReceiver call in onCreate.
    	unregisterReceiver(batteryReceiver);
    	super.onDestroy();
	}
	    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.settings:
        	// An explicit intent to MyPreferences in this app.
        	Intent settingsIntent = new Intent(getApplicationContext(), MyPreferences.class);
        	startActivity(settingsIntent);
        	return true;
        case R.id.buy:
        	//COMPRA
	    	showDialog(4);
	    	return true;
        case R.id.about:
            showDialog(1);
            return true;
        case R.id.help:
            showDialog(2);
            return true;
        case R.id.quit:
            finish();
            return true;
        default:
            // Unknown items go to the superclass, which reports them as not handled.
            return super.onOptionsItemSelected(item);
        }
    }
	
	@Override
    protected void onPause() {
		//Nascondo la pubblicità
		if (adView != null) {
			// Pairs with addView in onResume, which builds a fresh ad view each time; without this
			// removal, views would pile up in the layout across pause and resume.
			adsLayout.removeView(adView);
			adView.a();
		}	
		super.onPause();
    }
	
	@Override
    protected void onResume() {
		super.onResume();
		
		//Faccio visualizzare banner
		AdSize adSize;
		// Extra-large screens choose the ad size by orientation, and all other screens use one
		// fixed size; largeScreen comes from onCreate.
		if (largeScreen)
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				adSize = AdSize.c;
			else
				adSize = AdSize.d;
		else
			adSize = AdSize.a;
		
		// A new ad view is created on every resume and given the shared fill-parent params,
		// centered both ways.
		adView = new AdView(this, adSize, "YOUR_AD_UNIT_ID");
		adView.setLayoutParams(adLayoutParams);
		adView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		
		adsLayout.addView(adView);
			
		
		// The ad request is sent only after the view has been added to the layout.
		adView.loadAd(new AdRequest());

	}

}
