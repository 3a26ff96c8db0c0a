/*
 * Home screen for the call, message and app flash alerts. Each switch is a string preference,
 * where "on2" means on and any other value means off. Each click handler flips the preference,
 * starts or stops the matching service and swaps the on/off image. The app switch also needs this
 * app's accessibility service enabled; if it is not, a dialog sends the user to system settings,
 * and onResume completes the enable when they return.
 */
package com.dallatra.callernamespeaker.flashoncallsms;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatra.callernamespeaker.R;
import com.dallatra.callernamespeaker.c.CommonUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class FlashAlertHomeScreenActivity extends Activity {

	private ImageView callAlertsToggle 		=null;
	private ImageView messageAlertsToggle 	=null;
	private ImageView appAlertsToggle 		=null;

	/**
	 * Set when the user asks to turn app alerts on while the accessibility service is off; cleared
	 * by the dialog's Cancel and at the end of every onResume.
	 */
	private boolean appEnableRequested			=false;
	/**
	 * Set when the user accepts the dialog and is sent to accessibility settings. onResume needs
	 * it together with appEnableRequested, so a resume that did not follow that trip does not
	 * enable alerts.
	 */
	private boolean accessibilityReturned		=false;

	private InterstitialAd adInterstitial=null;
	
	/**
	 * Starts each service whose preference is "on2", so switches left on come back when the
	 * activity is created; services that are switched off are not stopped here.
	 */
	private void startEnabledServices(){
		if(PrefsManager.getInstance(getApplicationContext()).getString("callAlert2").equals("on2"))
			startService(new Intent(getApplicationContext(),FlashNotifService_CALL.class));

		if(PrefsManager.getInstance(getApplicationContext()).getString("messageAlert2").equals("on2"))
			startService(new Intent(getApplicationContext(),FlashNotifService_SMS.class));

		if(PrefsManager.getInstance(getApplicationContext()).getString("appAlerts2").equals("on2"))
			startService(new Intent(getApplicationContext(),AnotherAppNotifService.class));
	}

	/**
	 * Full-screen dialog for the accessibility step. OK records that settings were opened and
	 * launches the system accessibility screen; Cancel drops the pending request.
	 */
	private void showAccessibilityDialog() {
		final Dialog dialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.diilog_enable_accessibility_settings);

		Button ok = (Button) dialog.findViewById(R.id.ok);
		Button cancel = (Button) dialog.findViewById(R.id.Cancle);

		TextView accessDetails = (TextView) dialog.findViewById(R.id.accessibilityDetails);
		accessDetails.setMovementMethod(new ScrollingMovementMethod());

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				dialog.dismiss();
				accessibilityReturned = true;
				Intent accessibilitySettings = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
				startActivity(accessibilitySettings);                     
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				appEnableRequested = false;
				dialog.dismiss();                    
			}
		});

		// With both disabled, the user can close the dialog only through one of its buttons and
		// the flag changes they make.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}


	/**
	 * True only when accessibility is on globally (ACCESSIBILITY_ENABLED is 1) and
	 * AnotherAppNotifService appears in the colon-separated ENABLED_ACCESSIBILITY_SERVICES list. A
	 * missing setting or a null list gives false.
	 */
	private boolean isAccessibilityServiceEnabled() {

		int accessibilityEnabled = 0;

		try {

			accessibilityEnabled = Settings.Secure.getInt(getContentResolver(),Settings.Secure.ACCESSIBILITY_ENABLED);
		} catch (Settings.SettingNotFoundException e1) {
			e1.printStackTrace();
			Log.d("Error  Accessibility..", "Error finding Accessibility Settings ..");
			return false;
		}
		
		
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');

		if (accessibilityEnabled == 1) {

			String settingValue = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);


			if (settingValue != null) {
				Log.d("Setting String ....",settingValue);
				splitter.setString(settingValue);
				// Each entry is a "package/class" component name compared ignoring case, so a list
				// like "x/y.Z:" followed by this app's component matches on its second entry.
				while (splitter.hasNext()) {
					String componentName = splitter.next();
					if (componentName.equalsIgnoreCase("com.dallatra.callernamespeaker/com.dallatra.callernamespeaker.flashoncallsms.AnotherAppNotifService")) {

						Log.d("Accessibility is enable","/ Accessibility is enable ..");
						
						return true;
					}
				}
				Log.d("Accessibility ", "Accessibility for my App is disable ..");
				return false;
			}else {
				Log.d("Setting String ....",settingValue+"");
				Log.d("Accessibility ..", "Accessibility for our Apps is disable ..");
				return false;
			}
		} else {
			Log.d("Accessibility ", "Accessibility is disable ..");
			return false;
		}

	}
	
	 /**
	  * The interstitial is shown only while CommonUtils.isAppInForeground reports this package on
	  * top.
	  */
	 public void showInterstitialAd(){

		 	Log.d("pack name ---- ",   "+ "+getPackageName()+"-- "+   CommonUtils.isAppInForeground(FlashAlertHomeScreenActivity.this, getPackageName()));

	        // adInterstitial is created in onCreate, so this must not run before it; an ad that is
	        // still loading is simply not shown.
	        if(adInterstitial.isLoaded() &&  CommonUtils.isAppInForeground(FlashAlertHomeScreenActivity.this, getPackageName())){
	             adInterstitial.show();
	        }

	    }

	/**
	 * Turning off needs no check. Turning on starts the service and stores "on2" only if
	 * accessibility is already enabled; otherwise it defers to the dialog and onResume without
	 * changing the preference.
	 */
	public void appEnableDisable(View v){
		Intent intent = new Intent(getApplicationContext(),AnotherAppNotifService.class);
		if(PrefsManager.getInstance(getApplicationContext()).getString("appAlerts2").equals("on2")){       
			stopService(intent);       
			PrefsManager.getInstance(getApplicationContext()).setString("appAlerts2", "off2");
			appAlertsToggle.setImageResource(R.drawable.off_button);		
			Toast.makeText(getApplicationContext(),"App Alerts Off ..", Toast.LENGTH_SHORT).show();
		}else{                
			if(isAccessibilityServiceEnabled()){
				startService(intent);        
				PrefsManager.getInstance(getApplicationContext()).setString("appAlerts2", "on2");       
				appAlertsToggle.setImageResource(R.drawable.on_button);
				Toast.makeText(getApplicationContext(),"App Alerts On ..", Toast.LENGTH_SHORT).show(); 
			}else{
				appEnableRequested = true;            
				showAccessibilityDialog();
			}
			
		}
	}

	/**
	 * Any stored value other than "on2", including "off2", counts as off, so the tap starts the
	 * call service and stores "on2".
	 */
	public void callAlertsOnOff(View view){

		Intent intent = new Intent(getApplicationContext(),FlashNotifService_CALL.class);	

		if (PrefsManager.getInstance(getApplicationContext()).getString("callAlert2").equals("on2")){
			stopService(intent);
			PrefsManager.getInstance(getApplicationContext()).setString("callAlert2", "off2");
			callAlertsToggle.setImageResource(R.drawable.off_button);
			Toast.makeText(getApplicationContext(),"Call Alerts Off ..", Toast.LENGTH_SHORT).show();	
		}else{
			startService(intent);
			PrefsManager.getInstance(getApplicationContext()).setString("callAlert2", "on2");
			callAlertsToggle.setImageResource(R.drawable.on_button);
			Toast.makeText(getApplicationContext(),"Call Alerts On ..", Toast.LENGTH_SHORT).show();
		}
	}


	public void manageContacts(View view){
		startActivity(new Intent(getApplicationContext(),ManageContactsActivity.class));
	}


	/**
	 * Same flip as callAlertsOnOff, applied to the SMS flash service and the "messageAlert2" key.
	 */
	public void messageAlertsOnOff(View view){



		Intent intent = new Intent(getApplicationContext(),FlashNotifService_SMS.class);
		if(PrefsManager.getInstance(getApplicationContext()).getString("messageAlert2").equals("on2")){
			stopService(intent);
			PrefsManager.getInstance(getApplicationContext()).setString("messageAlert2", "off2");
			messageAlertsToggle.setImageResource(R.drawable.off_button);
			Toast.makeText(getApplicationContext(),"Message Alerts Off ..", Toast.LENGTH_SHORT).show();	
		}
		else{                
			startService(intent);
			PrefsManager.getInstance(getApplicationContext()).setString("messageAlert2", "on2");
			messageAlertsToggle.setImageResource(R.drawable.on_button);
			Toast.makeText(getApplicationContext(),"Message Alerts On ..", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void moreApp(View v){

		// A Play Store publisher search term. '+' stands for the space in the query.
		final String publisherName = "Sample+Studio";
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:"+publisherName)));

	}
	

	/**
	 * The interstitial shows only if it has loaded; the activity finishes either way.
	 */
	@Override
	public void onBackPressed() {
		this.showInterstitialAd();
		finish();
	}

	/**
	 * Sets up the ads, binds the three switch images and paints the call and message switches from
	 * their preferences. The app switch is painted in onResume, which follows onCreate, because it
	 * also depends on the accessibility setting.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flash_alert_home_screen);
		
		adInterstitial = new InterstitialAd(FlashAlertHomeScreenActivity.this);
		adInterstitial.setAdUnitId(getString(R.string.ADMOB_INTERSTITIAL_ID));
		 AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		  adInterstitial.loadAd(adRequest);
			adInterstitial.setAdListener(new AdListener() {

			   @Override
			   public void onAdLoaded() {
			      super.onAdLoaded();
			     
			   }
			});
		
		// Starts GONE, so the layout reserves no space for the banner until the listener below
		// reveals it.
		AdView adView = (AdView) findViewById(R.id.adView);
		adView.setVisibility(View.GONE);
		
		// The banner is shown only once an ad has loaded
		adView.setAdListener(new AdListener() {
		      @Override
		      public void onAdLoaded() {
		         super.onAdLoaded();
		         adView.setVisibility(View.VISIBLE);
		         adView.requestLayout();
		        
		      }
		   });
		
		 AdRequest adRequest_banner = new AdRequest.Builder().build();
		 adView.loadAd(adRequest_banner);

		Typeface.createFromAsset(getAssets(), "header.ttf"); 
		Typeface.createFromAsset(getAssets(), "body.ttf");

		callAlertsToggle 		= (ImageView) findViewById(R.id.callAlertsOnOff);
		messageAlertsToggle 	= (ImageView) findViewById(R.id.messageAlertsOnOff);
		appAlertsToggle 		= (ImageView) findViewById(R.id.appEnableDisable);

		if(PrefsManager.getInstance(getApplicationContext()).getString("callAlert2").equals("on2"))		
			callAlertsToggle.setImageResource(R.drawable.on_button);						
		else
			callAlertsToggle.setImageResource(R.drawable.off_button);

		if(PrefsManager.getInstance(getApplicationContext()).getString("messageAlert2").equals("on2"))				
			messageAlertsToggle.setImageResource(R.drawable.on_button);						
		else 
			messageAlertsToggle.setImageResource(R.drawable.off_button);
		
		
		startEnabledServices();      
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Start App Notif Service if requested previously when accessibility settings were off .
		if(appEnableRequested && accessibilityReturned && isAccessibilityServiceEnabled()){
			startService(new Intent(getApplicationContext(),AnotherAppNotifService.class));
			PrefsManager.getInstance(getApplicationContext()).setString("appAlerts2", "on2");
			Toast.makeText(getApplicationContext(),"App Alerts On ..", Toast.LENGTH_SHORT).show(); 
		}

		// Reconciles the preference with the system. If accessibility was turned off in settings
		// while the preference said "on2", the preference is reset to "off2", so selectApps then
		// treats app alerts as disabled.
		if(isAccessibilityServiceEnabled() 
				&&
				PrefsManager.getInstance(getApplicationContext()).getString("appAlerts2").equals("on2")){			
			appAlertsToggle.setImageResource(R.drawable.on_button);				
		}else{
			appAlertsToggle.setImageResource(R.drawable.off_button);
			PrefsManager.getInstance(getApplicationContext()).setString("appAlerts2", "off2");
		}

		// Both flags are cleared on every resume, so a pending request lasts for only one return
		// from settings; a later resume cannot act on an old request.
		appEnableRequested   = false;
		accessibilityReturned = false;
	}

	/**
	 * Opens this app's own store page, looked up by package name, through the market: scheme.
	 */
	public void rate(View v){
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
	}

	/**
	 * The app picker opens only while app alerts are "on2"; otherwise a toast asks the user to
	 * enable them first.
	 */
	public void selectApps(View v){

		if(PrefsManager.getInstance(getApplicationContext()).getString("appAlerts2").equals("on2")){
			startActivity(new Intent(getApplicationContext(),SelectAppsScreenActivity.class));	
		}else{
			Toast.makeText(getApplicationContext(),"Enable App alerts first ..", Toast.LENGTH_SHORT).show();
		}	
	}

	public void settings(View v){
		startActivity(new Intent(getApplicationContext(),SettingsScreenActivity.class));
	}

}
