/*
 * Main hosts a three-tab screen (tests, results, settings), each tab running its own activity, and
 * holds settings in static fields that other classes read. onCreate copies stored preferences into
 * those fields first, because the theme flag picks the style, the layout and the button images
 * used afterwards. It then builds the tabs and wires three menu buttons that call switchTab and
 * restyle themselves. It also wires a header image that shows or hides the tab bar. onPause saves
 * the tab bar visibility into a static field that the next onCreate restores, and static helpers
 * cover screen size, orientation, country code and releasing view drawables.
 */
package com.dalvetix.net.broadbandspeed.android.freeapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Main extends TabActivity {
	/**
	 * Filled by onCreate from MY_PREFS with defaults "time", "DESC" and "-1"; being static, they
	 * keep their values across Main instances.
	 */
	public static String ord, sort,testsServer;
	/**
	 * Loaded from MY_PREFS in onCreate; theme true selects the modern layout, style and button
	 * images, and false selects the classic ones.
	 */
	public static boolean doVibrations, tweenAnimations,
			showTransferWarning, showHints, sentStats,theme;
	/**
	 * Parsed with Long.valueOf from a stored string (default "1"), so a stored value that is not a
	 * number makes onCreate throw NumberFormatException.
	 */
	public static long unit;
	/**
	 * Reassigned on every onCreate; the click listeners reach the buttons through these static
	 * fields.
	 */
	public static Button startMenuBtn, wynikiMenuBtn, ustawieniaMenuBtn;
	/**
	 * Holds a View visibility constant. Its initial 0 equals View.VISIBLE, it is written in
	 * onPause and read in onCreate, and both happen only under the modern theme.
	 */
	public static int menuVisibilityStatus;
	public static final String MY_PREFS = "myPrefs";
	public static ArrayList<UserServerItem> userServersList=new ArrayList<UserServerItem>();
	/**
	 * Tab indices in the order shown: onCreate appends 0 and each switchTab appends its index.
	 * Nothing in this class removes entries.
	 */
	public static List<Integer> tabsHistory = new ArrayList<Integer>();

	private SharedPreferences preferences;

	/**
	 * Reads the current metrics of the activity's default display, so the width and height change
	 * with rotation.
	 */
	public static int getScreenWidth(Activity activity) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics.widthPixels;
	} // end getScreenWidth

	public static int getScreenHeight(Activity activity) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics.heightPixels;
	} // end getScreenHeight

	/**
	 * Infers the device's natural orientation from the pairing of configuration and rotation.
	 * Landscape at 0/180, or portrait at 90/270, means a natural-landscape device, where 0/180
	 * count as landscape; otherwise 90/270 count as landscape. Example: a phone turned sideways
	 * reports LANDSCAPE with ROTATION_90, the first test fails, and the else branch returns true.
	 */
	public static boolean isLandscape(Activity activity) {
		boolean isLandScape=false;
		final int rotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getRotation();
		final Configuration configuration = activity.getResources().getConfiguration();
		if (((configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && (rotation == Surface.ROTATION_0
				|| rotation == Surface.ROTATION_180 )) || (configuration.orientation == Configuration.ORIENTATION_PORTRAIT && (rotation == Surface.ROTATION_90
				|| rotation == Surface.ROTATION_270)))) {
			switch (rotation) {
                case Surface.ROTATION_0:
                	isLandScape=true;
                	break;
                case Surface.ROTATION_90:
                	isLandScape=false;
                	break;
                case Surface.ROTATION_180:
                	isLandScape=true;
                	break;
                case Surface.ROTATION_270:
                	isLandScape=false;
                	break;
            }
		}
		else {
			switch (rotation) {
                case Surface.ROTATION_0:
                	isLandScape=false;
                	break;
                case Surface.ROTATION_90:
                	isLandScape=true;
                	break;
                case Surface.ROTATION_180:
                	isLandScape=false;
                    break;
                case Surface.ROTATION_270:
                	isLandScape=true;
                	break;
            }
		}
		return isLandScape;
	}// isLandscape
	
	
	/**
	 * setCurrentTab fires the tab-change listener set in onCreate when the tab actually changes;
	 * the index is recorded whether or not it changed.
	 */
	public void switchTab(int tab) {
		TabHost tabHost = getTabHost();
		tabHost.setCurrentTab(tab);
		tabsHistory.add(tab);
	}// end switchTab

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}// end onCreateOptionsMenu

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both items are handled here and true is always returned. If no app can open the
		// homepage, the ActivityNotFoundException is ignored and nothing happens.
		switch (item.getItemId()) {
		case R.id.websiteMenuBtn:
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-homepage.example")));
			} catch (ActivityNotFoundException e) {
			}
			break;
		case R.id.infoMenuBtn:
			final Dialog dialog;
			// A title-less translucent dialog whose layout follows the theme. Both about layouts
			// must contain closeDialogBtn, since its listener is set without a null check.
			dialog = new Dialog(Main.this, R.style.Theme_Dialog_Translucent);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			if(theme)dialog.setContentView(R.layout.about_dialog);
			else dialog.setContentView(R.layout.about_dialog_classic);
			dialog.setCancelable(true);
			final Button closeDialogBtn = (Button) dialog
					.findViewById(R.id.closeDialogBtn);
			closeDialogBtn.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}// end onClick
			});

			dialog.setCancelable(true);
			// Along with cancelable, lets the back key or a touch outside dismiss the dialog
			// without the button.
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			break;
		default:
			break;
		} // end switch
		return true;
	}// end onOptionsItemSelected


	@Override
	protected void onPause() {
		// Looked up before super.onPause. Only the modern theme saves the visibility, so its
		// layout must contain the tab bar.
		final LinearLayout tb = (LinearLayout) findViewById(R.id.tabbar);
		if(theme)Main.menuVisibilityStatus = tb.getVisibility();
		super.onPause();
	}// end onPause

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Tab 0 is the one shown when the tabs are first built.
		Main.tabsHistory.add(0);
		// Preferences are read before super.onCreate and setContentView because theme decides
		// which style and layout are applied.
		preferences = getSharedPreferences(Main.MY_PREFS, MODE_PRIVATE);
		//Server used for speeds tests
		Main.testsServer = preferences.getString("tests_server", "-1");
		Main.doVibrations = preferences.getBoolean("shakeCbx", false);
		Main.tweenAnimations = preferences.getBoolean("animationCbx", true);
		Main.showTransferWarning = preferences.getBoolean("pokazujOstrzezenieCbx",
				true);
		Main.showHints = preferences.getBoolean("wyswietlajWskazowkiCbx", true);
		Main.unit = Long.valueOf(preferences.getString("unit", "1"));
		Main.ord = preferences.getString("ord", "time");
		Main.sort = preferences.getString("sort", "DESC");
		Main.sentStats=preferences.getBoolean("sentStatisticsCbx", true);
		Main.theme=preferences.getBoolean("skorkaCbx", true);

		// Carries the "begin_test" extra of the launching intent on to the first tab's activity;
		// it is false when there are no extras.
		boolean zapoznaj = false;
		final Bundle b = getIntent().getExtras();
		if (b != null) {
			zapoznaj = b.getBoolean("begin_test", false);
		}
		
		//Catch uncaught exceptions
		Tracker t = ((SpeedTestApp)getApplication()).getTracker( SpeedTestApp.TrackerName.APP_TRACKER);
		// The previous default handler is passed in, so after the exception is reported it still
		// receives the exception. A recreated Main keeps the reporter already set, so a crash is
		// reported once.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionReporter)) {
			UncaughtExceptionHandler myHandler = new ExceptionReporter( t, Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext());
			Thread.setDefaultUncaughtExceptionHandler(myHandler);
		}
		
		
		//Delete obsolete preference key -> 'showAds'
		if(preferences.contains("showAds")){
		    Editor editor = preferences.edit();
		    editor.remove("showAds");
		    editor.commit();
		}
		//Delete obsolete preference key -> 'showAdverts'
		if(preferences.contains("showAdverts")){
		    Editor editor = preferences.edit();
		    editor.remove("showAdverts");
		    editor.commit();
		}
		//Enable 'showAdvertisement' when the hints preference has not been stored yet
		// An absent hints key is taken as a first run. Only true is ever written to
		// showAdvertisement here; a later launch never resets it to false.
		boolean showAdvertisement=!preferences.contains("wyswietlajWskazowkiCbx");
		if(showAdvertisement){
		    Editor editor = preferences.edit();
		    editor.putBoolean("showAdvertisement", showAdvertisement);
		    editor.commit();
		}		
		
		// setTheme runs before setContentView so the chosen style applies to the inflated views.
		super.onCreate(savedInstanceState);
		if(theme){
		setTheme(R.style.SpeedTestTheme);
		setContentView(R.layout.main);
		}
		else{
			setTheme(R.style.SpeedTestThemeClassic);
			setContentView(R.layout.main_classic);
		}
		// With readAgain false, defaults from the XML are written only once, into the default
		// shared preferences file, which is a separate file from MY_PREFS read above.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		// Both layouts must define these three buttons, because their listeners are attached below
		// without null checks.
		Main.startMenuBtn = (Button) findViewById(R.id.startMenuBtn);
		Main.wynikiMenuBtn = (Button) findViewById(R.id.wynikiMenuBtn);
		Main.ustawieniaMenuBtn = (Button) findViewById(R.id.ustawieniaMenuBtn);

		// Null-checked, so a layout may omit the logo; a tap opens the homepage and ignores a
		// missing browser.
		final ImageView logoImg = (ImageView) findViewById(R.id.logoImg);
		if (logoImg != null) {
			logoImg.setOnClickListener(new ImageView.OnClickListener() {
				public void onClick(View v) {
					try {
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://app-homepage.example")));
					} catch (ActivityNotFoundException e) {
					}
				}
			});
		}// end if
		
		final ImageView menuHeader = (ImageView) findViewById(R.id.menuHeader);
		final LinearLayout background=(LinearLayout)findViewById(R.id.background);
		// The asset is chosen by theme and, for the modern theme, by orientation. An IOException
		// is only printed, leaving the layout's own background, but the background view itself is
		// not null-checked.
		try {
			if(theme){
				if(Main.isLandscape(this))background.setBackgroundDrawable(ResourceUtils.getAssetImageBestQuality(getApplicationContext(),"tlo_land.jpg",false));
				else background.setBackgroundDrawable(ResourceUtils.getAssetImageBestQuality(getApplicationContext(),"tlo.jpg",false));
			}else background.setBackgroundDrawable(ResourceUtils.getAssetImageBestQuality(getApplicationContext(),"tlo_classic.png",false));					
		} catch (IOException e) {
			e.printStackTrace();
		}

		final FrameLayout fl = (FrameLayout) findViewById(android.R.id.tabcontent);
		fl.setVerticalScrollBarEnabled(false);
		fl.setHorizontalScrollBarEnabled(false);

		Resources res = this.getResources(); // Resource object to get Drawables

		// Tabs are added in the order 0, 1, 2; switchTab and the three button listeners rely on
		// those indices.
		TabHost tabH = getTabHost(); // The activity TabHost
		tabH.setup();
		TabSpec spec; // Reusable TabSpec for each tab
		Intent intent; // Reusable Intent for each tab

		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, MainActivity.class);
		// Only the first tab's intent carries the begin_test flag.
		intent.putExtra("begin_test", zapoznaj);

		// Initialize a TabSpec for each tab and add it to the TabHost
		spec = tabH
				.newTabSpec("analiza")
				.setIndicator("",
						res.getDrawable(R.drawable.main_tab))
				.setContent(intent);
		tabH.addTab(spec);

		// Do the same for the other tabs
		intent = new Intent().setClass(this, ResultsActivity.class);
		spec = tabH.newTabSpec("wyniki")
				.setIndicator("",
						res.getDrawable(R.drawable.summary_tab))
				.setContent(intent);
		tabH.addTab(spec);

		intent = new Intent().setClass(this, PreferencesActivity.class);
		spec = tabH
				.newTabSpec("ustawienia")
				.setIndicator("",
						res.getDrawable(R.drawable.settings_tab))
				.setContent(intent);
		tabH.addTab(spec);

		// Also fires for switches made through switchTab, so button-driven changes get the same
		// handling as direct tab changes.
		tabH.setOnTabChangedListener(new AnimatedTabHostListener(getApplicationContext(),
				getTabHost()));
		final LinearLayout tb = (LinearLayout) findViewById(R.id.tabbar);
		if (tb != null) {
			// Restores the visibility saved in onPause, so a recreated modern screen keeps the tab
			// bar shown or hidden as before.
			if(theme)tb.setVisibility(Main.menuVisibilityStatus);
		}
		// Each of the three buttons selects its tab and marks itself active. The modern theme
		// swaps only backgrounds, while the classic theme also sets text white for the active
		// button and dark gray for the others.
		Main.startMenuBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				switchTab(0);
				if(theme){
					Main.startMenuBtn
						.setBackgroundResource(R.drawable.menu_btn_act_bg);
					Main.wynikiMenuBtn
						.setBackgroundResource(R.drawable.menu_btn_bg);
					Main.ustawieniaMenuBtn
						.setBackgroundResource(R.drawable.menu_btn_bg);
				}else{
					 Main.startMenuBtn
						.setBackgroundResource(R.drawable.menu_btn_act_bg_classic);
					 Main.wynikiMenuBtn
						.setBackgroundResource(R.drawable.menu_btn_bg_classic);
					 Main.ustawieniaMenuBtn
						.setBackgroundResource(R.drawable.menu_btn_bg_classic);
					 Main.startMenuBtn.setTextColor(getResources().getColor(R.color.white_color));
				     Main.wynikiMenuBtn.setTextColor(getResources().getColor(R.color.dark_gray_color));
					 Main.ustawieniaMenuBtn.setTextColor(getResources().getColor(R.color.dark_gray_color));
				}
			}
		});
		Main.wynikiMenuBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				switchTab(1);
				if(theme){
					Main.startMenuBtn
						.setBackgroundResource(R.drawable.menu_btn_bg);
					Main.wynikiMenuBtn
						.setBackgroundResource(R.drawable.menu_btn_act_bg);
					Main.ustawieniaMenuBtn
						.setBackgroundResource(R.drawable.menu_btn_bg);
				}else{
					 Main.startMenuBtn
					.setBackgroundResource(R.drawable.menu_btn_bg_classic);
					 Main.wynikiMenuBtn
					.setBackgroundResource(R.drawable.menu_btn_act_bg_classic);
					 Main.ustawieniaMenuBtn
						.setBackgroundResource(R.drawable.menu_btn_bg_classic);
					 Main.startMenuBtn.setTextColor(getResources().getColor(R.color.dark_gray_color));
				     Main.wynikiMenuBtn.setTextColor(getResources().getColor(R.color.white_color));
					 Main.ustawieniaMenuBtn.setTextColor(getResources().getColor(R.color.dark_gray_color));
				}
			}
		});
		Main.ustawieniaMenuBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				switchTab(2);
				if(theme){
					Main.startMenuBtn
						.setBackgroundResource(R.drawable.menu_btn_bg);
					Main.wynikiMenuBtn
						.setBackgroundResource(R.drawable.menu_btn_bg);
					Main.ustawieniaMenuBtn
						.setBackgroundResource(R.drawable.menu_btn_act_bg);
				}else{
					 Main.startMenuBtn
					.setBackgroundResource(R.drawable.menu_btn_bg_classic);
					 Main.wynikiMenuBtn
					.setBackgroundResource(R.drawable.menu_btn_bg_classic);
					 Main.ustawieniaMenuBtn
					.setBackgroundResource(R.drawable.menu_btn_act_bg_classic);
					 Main.startMenuBtn.setTextColor(getResources().getColor(R.color.dark_gray_color));
				     Main.wynikiMenuBtn.setTextColor(getResources().getColor(R.color.dark_gray_color));
					 Main.ustawieniaMenuBtn.setTextColor(getResources().getColor(R.color.white_color));
				}
			}
		});
		
		// While MainActivity.globalTestStatus is true, the header does nothing. Otherwise a
		// visible tab bar is hidden at once and a hidden one is shown with menu_anim_in; reset and
		// clearAnimation make the animation start from the beginning even if one was running.
		if(menuHeader!=null){
			menuHeader.setOnClickListener(new ImageView.OnClickListener() {
				public void onClick(View v) {
					final LinearLayout tb = (LinearLayout) findViewById(R.id.tabbar);
					if(!MainActivity.globalTestStatus){
						if (tb.isShown()) tb.setVisibility(View.GONE);
						else{
							Animation an=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.menu_anim_in);
							an.reset();
							tb.clearAnimation();
							tb.startAnimation(an);
							tb.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			// Performs the same toggle as a tap. It returns true to consume the long click only
			// when it toggled, and false while a test is running.
			menuHeader.setOnLongClickListener(new ImageView.OnLongClickListener() {
				public boolean onLongClick(View v) {
					final LinearLayout tb = (LinearLayout) findViewById(R.id.tabbar);
					if(!MainActivity.globalTestStatus){
						if (tb.isShown()) tb.setVisibility(View.GONE);
						else{
							Animation an=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.menu_anim_in);
							an.reset();
							tb.clearAnimation();
							tb.startAnimation(an);
							tb.setVisibility(View.VISIBLE);
						}
						return true;
					}
					return false;
				}// onLongClick
			});
		}
		
		//Google Analytics track app skin
		if(theme){
				Tracker tr = ((SpeedTestApp)getApplication()).getTracker( SpeedTestApp.TrackerName.APP_TRACKER);
				tr.send(new HitBuilders.EventBuilder().setCategory("theme").setAction("modern").build());
		}
		else{
			Tracker tr = ((SpeedTestApp)getApplication()).getTracker( SpeedTestApp.TrackerName.APP_TRACKER);
			tr.send(new HitBuilders.EventBuilder().setCategory("theme").setAction("classic").build());
		}
	}// end onCreate

	/**
	 * Prefers the SIM's ISO code, then the network's code unless the phone is CDMA. Only
	 * two-letter values are accepted, and they are upper-cased with Locale.US so the result does
	 * not depend on the device language, e.g. "pl" becomes "PL". It returns null when neither code
	 * fits or any exception occurs.
	 */
	public static String getUserCountryCode(Context context) {
		try {
			final TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			final String simCountry = tm.getSimCountryIso();
			if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
				return simCountry.toUpperCase(Locale.US);
			} else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // device is not CDMA (would be unreliable)
				final String networkCountry = tm.getNetworkCountryIso();
				if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
					return networkCountry.toUpperCase(Locale.US);
				}
			}
			return null;
		} catch (final Exception e) {
			return null;
		}
	}// end getUserCountryCode

	/**
	 * Walks the tree depth-first, clearing every background's callback so the drawable no longer
	 * refers to its view. It then detaches children of each ViewGroup except AdapterViews, whose
	 * removeAllViews throws UnsupportedOperationException; any other failure there is swallowed.
	 */
	public static void unloadDrawables(View view) {
		if (view.getBackground() != null) {
	        view.getBackground().setCallback(null);
	    }

	    if (view instanceof ViewGroup) {
	        for (int i=0; i<((ViewGroup)view).getChildCount(); i++) {
	            unloadDrawables(((ViewGroup)view).getChildAt(i));
	        }
	        try{
	        	if(!(view instanceof AdapterView))((ViewGroup)view).removeAllViews();
	        }catch(Exception e){
	        }
	    }
	}

	/**
	 * Recycles the bitmap behind each background not yet recycled and clears its callback.
	 * Backgrounds are expected to be BitmapDrawable; any other kind throws ClassCastException,
	 * which the catch prints, ending the walk for that branch.
	 */
	public static void recycleBackgrounds(View view) {
		// trying to get rid of background
		try {
			if (view.getBackground() != null) {
				if (!((BitmapDrawable) view.getBackground()).getBitmap()
						.isRecycled()) {
					((BitmapDrawable) view.getBackground()).getBitmap()
							.recycle();
					view.getBackground().setCallback(null);
					view = null;
				} else {
					view.getBackground().setCallback(null);
					view = null;
				}
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					recycleBackgrounds(((ViewGroup) view).getChildAt(i));
				}// end for i

				((ViewGroup) view).removeAllViews();
			}// end if
		} catch (Exception e) {
			e.printStackTrace();
		}
	}// end recycleBackgrounds
	
	/**
	 * Targets the first child of the activity's content frame; any failure to find it leaves
	 * rootView null and nothing is freed.
	 */
	public static void freeDrawables(Activity activity){
		   // grab the root element of the activity content
		   View rootView = null;
		   try{
		      rootView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		   }catch(Exception e){
		      rootView = null;
		   }

		   // do the free up
		   if(rootView != null){
		      // unloadDrawables runs first and detaches the children of non-adapter groups.
		      // recycleBackgrounds then reaches only the root and whatever is still attached.
		      unloadDrawables(rootView);
		      recycleBackgrounds(rootView);
		   }
	}//end freeDrawables
	
	/**
	 * Releases the whole tab host tree before super.onDestroy; System.gc only asks the runtime to
	 * collect and may do nothing.
	 */
	@Override protected void onDestroy() {
	    unloadDrawables(findViewById(android.R.id.tabhost));
	    System.gc();
	    
		super.onDestroy();
	}//end onDestroy
}// end class
