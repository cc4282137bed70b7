/*
 * Shows the screen that follows a speed test, where the user can share results, test again, pick a
 * server or ask to remove ads. The caller passes the test id, the remove-ads flag and the
 * download, upload and latency figures as intent extras. onCreate sizes and skins every view from
 * the screen size and Main.theme, wires the buttons, and only then reads those extras into fields.
 * The share buttons read those fields at click time: getResultsString turns them into text for
 * postOnGooglePlus or postOnTwitter, while Facebook gets only the test id. The test-again and
 * remove-ads buttons end the activity with RESULT_OK or RESULT_REMOVE_ADS, and the server dialog
 * stays cached until onPause drops it.
 */
package com.dalvetix.net.broadbandspeed.android.freeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.plus.PlusShare;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

/**
 * Result fields start at -1, which prints as no value, and are replaced from intent extras at the
 * end of onCreate; click listeners read them later, so they see the extras even though they are
 * attached first.
 */
public class ShareResultsActivity extends Activity {
	/**
	 * Result code set by the remove-ads button; 2 differs from RESULT_OK (-1) and RESULT_CANCELED
	 * (0), so the caller can tell the three outcomes apart in onActivityResult.
	 */
	public final static int RESULT_REMOVE_ADS = 2;
	/**
	 * Store link sent as the content URL of Google+ shares and as the url parameter of the tweet.
	 */
	public static String appGooglePlayURL = "https://play.google.com/store/apps/details?id=com.dalvetix.net.broadbandspeed.android.freeapp";
	/**
	 * Set from the user_can_remove_ads extra; when false, the remove-ads panel shows the
	 * dziekujemy strings and the button is hidden.
	 */
	private boolean userCanRemoveAds;
	/**
	 * Taken from the test_id extra; the Facebook button is enabled only when this is non-null,
	 * non-empty and numeric according to SpeedtestApi.isNumeric.
	 */
	private String testID;
	/**
	 * -1 prints as !, 0 prints as 0, and getResultsString formats any other value in kB/s or,
	 * after dividing by 1024, in Mb/s.
	 */
	private int resultDownload;
	private int resultUpload;
	/**
	 * Milliseconds; -1 prints as ! and 3001 prints as > 3000 ms.
	 */
	private int resultLatency;
	
	// Potrzebne do Google+, Twittera i Facebooka
	public static String urlEncode(String s){
	    try {
	        // Percent-encodes the value for a URL query, turning spaces into +; the catch returns
	        // an empty string, although every Java platform is required to support UTF-8.
	        return URLEncoder.encode(s, "UTF-8");
	    } catch (UnsupportedEncodingException e) {
	        return "";
	    }
	}
	
	/**
	 * Built on the first click of the change-server button and reused afterwards; onPause
	 * dismisses it and sets it to null, so the next click rebuilds it with the current server list
	 * and selection.
	 */
	AlertDialog defaultServerDialog;

	/**
	 * Builds one line of the form DOWNLOAD x | UPLOAD y | PING z from the result fields, in the
	 * unit chosen by Main.unit; when Main.unit is neither 0 nor 1, download and upload keep their
	 * ! defaults.
	 */
	public String getResultsString(){
		String downloadStringValue = "!";
		String uploadStringValue = "!";
		
		// Two decimals with a forced dot separator, so the shared text does not follow the device
		// locale; because of setMinimumFractionDigits(2), 5.0 prints as 5.00 and not as 5.
		DecimalFormat df = new DecimalFormat("#.##");
	    DecimalFormatSymbols dfs = new DecimalFormatSymbols();
	    dfs.setDecimalSeparator('.');
	    df.setDecimalFormatSymbols(dfs);
	    df.setMinimumFractionDigits(2);
	    
	    // Whole-number format for kB/s values, so 850 prints as 850.
	    DecimalFormat wholeFormat = new DecimalFormat("#");
		
		if(Main.unit == 0L){
			// Konwersja na kB/s
			if(resultDownload == -1){ 
				downloadStringValue = "!";
			}else if(resultDownload == 0){
				downloadStringValue = "0";
			}else{
				// For example, resultDownload 850 gives 850 followed by a space and the kbpsTxt
				// string.
				downloadStringValue = wholeFormat.format(resultDownload) + " " + getResources().getString(R.string.kbpsTxt);
			}
			
			if(resultUpload == -1){ 
				uploadStringValue = "!";
			}else if(resultUpload == 0){
				uploadStringValue = "0";
			}else{
				uploadStringValue = wholeFormat.format(resultUpload) + " " + getResources().getString(R.string.kbpsTxt);
			}
		}else if(Main.unit == 1L){
			// Konwersja na Mb/s
			if(resultDownload == -1){ 
				downloadStringValue = "!";
			}else if(resultDownload == 0){
				downloadStringValue = "0";
			}else{
				// Dividing by 1024.0 keeps the fraction: 5120 gives 5.0, which is shown as 5.00
				// followed by the mbpsTxt string.
				double downloadValue = resultDownload/1024.0;
				// Values that would round to 0.00 are shown as < 0.01 instead; for example, 5 /
				// 1024.0 is about 0.0049.
				if(downloadValue < 0.01){
					downloadStringValue = "< 0.01" + " " + getResources().getString(R.string.mbpsTxt);
				}else{
					downloadStringValue = df.format(downloadValue) + " " + getResources().getString(R.string.mbpsTxt);
				}
			}
			
			if(resultUpload == -1){ 
				uploadStringValue = "!";
			}else if(resultUpload == 0){
				uploadStringValue = "0";
			}else{
				// Same conversion as for download: 2560 gives 2.5, shown as 2.50.
				double uploadValue = resultUpload/1024.0;
				if(uploadValue < 0.01){
					uploadStringValue = "< 0.01" + " " + getResources().getString(R.string.mbpsTxt);
				}else{
					uploadStringValue = df.format(uploadValue) + " " + getResources().getString(R.string.mbpsTxt);
				}
			}	
		}
		

		String latencyStringValue = "!";
		if(resultLatency == -1){ 
			latencyStringValue = "!";
		}else if(resultLatency == 3001){
			latencyStringValue = "> 3000 ms";
		}else{
			latencyStringValue = String.valueOf(resultLatency) + " ms";
		}
		
		// For example, download 5120, upload 2560 and latency 25 with Main.unit 1 give DOWNLOAD
		// 5.00, UPLOAD 2.50 and PING 25 ms, with each Mb/s value followed by the mbpsTxt string.
		return " DOWNLOAD: " + downloadStringValue + " | UPLOAD: " + uploadStringValue + " | PING: " + latencyStringValue;
	}
	
	/**
	 * Shares a results page for testID, first through an explicit ACTION_SEND to the Facebook app
	 * package. If starting that throws, for example ActivityNotFoundException when the app is
	 * absent, it opens the mobile sharer page in a browser instead.
	 */
	public void postOnFacebook(String testID){
		String url = "https://www.testresults.example/fbmobile/" + testID; // URL strony dla Facebooka
		
		// The language string resource picks the page variant; only the value pl appends the /pl
		// suffix.
		if(getResources().getString(R.string.language).equals("pl")){ // Dla polskiej wersji 
			url = "https://www.testresults.example/fbmobile/" + testID + "/pl";
		}
		
		// Used only by the browser fallback in the catch.
		String sharerUrl = "https://m.facebook.com/sharer.php?u=" + url; 
        
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Binding the intent to one package means no chooser appears, and startActivity throws
            // when that package cannot handle it, which sends control to the catch.
            intent.setPackage("com.facebook.katana");
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, url);
            startActivity(intent);
        } catch (Exception e) {
            // If we failed, try to open sharer.php in a browser
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
            startActivity(intent);
        }
	}
	
	/**
	 * Opens a tweet-compose link holding shareResultsTxt followed by text, plus the store link.
	 * The intent is steered to an installed app whose package starts with com.twitter when one can
	 * handle it; otherwise any handler of the link, such as a browser, opens it.
	 */
	public void postOnTwitter(String text){
	    String shareBody = getResources().getString(R.string.shareResultsTxt) + text;
	    String url = appGooglePlayURL;
	    // Both values are URL-encoded before String.format inserts them, so spaces, & and = inside
	    // the text cannot break the query string.
	    String twitterUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s", urlEncode(shareBody), urlEncode(url));

	    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl));

	    // Flags 0 lists every activity that can view the link; when several matching packages
	    // start with com.twitter, the last one in the list is used.
	    List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 
	                                                                        0);
	    for (ResolveInfo info : matches)
	        if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")){
	            intent.setPackage(info.activityInfo.packageName);
	    }
	    
	    startActivity(intent);
	}
	
	
	/**
	 * Builds a Google+ share intent through PlusShare.Builder, with the shareResultsTxt string
	 * plus text and the store link, and starts it for a result with request code 0. Any exception
	 * from building or starting it falls back to opening the Google+ site in a browser.
	 */
	public void postOnGooglePlus(String text){
		try{
		    Intent shareIntent = new PlusShare.Builder(this)
		        .setType("text/plain")
		        .setText(getResources().getString(R.string.shareResultsTxt) + text)
		        .setContentUrl(Uri.parse(appGooglePlayURL))
		        .getIntent();

		    startActivityForResult(shareIntent, 0);
		}catch (Exception e) {
            // If we failed, try to open plus.google.com in a browser
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com"));
            startActivity(intent);
        }
	}
	
 	/**
 	 * Sizes are fractions of a reference screen 1440 pixels wide and 2560 high, computed in
 	 * integer math as screen size times a numerator, divided by 1440 or 2560. Multiplying first
 	 * keeps small fractions from truncating to 0. Most views branch on Main.theme: true for the
 	 * New theme, false for Classic.
 	 */
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_results);

		ImageView shareResultsBackgroundImg = (ImageView)findViewById(R.id.share_results_background_img);
		// The background view is optional in the layout, so a missing one is skipped; an
		// IOException while loading the asset only prints the stack trace and leaves the image
		// unchanged.
		if(shareResultsBackgroundImg != null){
			try {
				if(Main.theme){ // Theme New
					shareResultsBackgroundImg.setImageDrawable(ResourceUtils.getAssetImageBestQuality(getApplicationContext(), "new_share_results_main_bg.png", false));
				}else{ // Theme Classic
					shareResultsBackgroundImg.setImageDrawable(ResourceUtils.getAssetImageBestQuality(getApplicationContext(), "classic_share_results_main_bg.png", false));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		TextView shareResultsHeaderTxt = (TextView)findViewById(R.id.share_results_header_txt); 
		// The copy is made through the ViewGroup.LayoutParams constructor, which carries over only
		// width and height, not XML rules or margins, so each view re-adds the rules it needs
		// before setLayoutParams.
		RelativeLayout.LayoutParams shareResultsHeaderTxtParams = new RelativeLayout.LayoutParams(shareResultsHeaderTxt.getLayoutParams());
		if(Main.theme){ // Theme New
			// For example, on a screen 1920 pixels high, 1920*190/2560 gives 142 for the New theme
			// and 1920*150/2560 gives 112 for Classic.
			shareResultsHeaderTxtParams.height = Main.getScreenHeight(this)*190/2560;
		}else{ // Theme Classic
			shareResultsHeaderTxtParams.height = Main.getScreenHeight(this)*150/2560;
		}
		shareResultsHeaderTxtParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		shareResultsHeaderTxtParams.addRule(RelativeLayout.CENTER_VERTICAL);
		shareResultsHeaderTxt.setLayoutParams(shareResultsHeaderTxtParams);
		
		
		// Views sized here are used without a null check, so these ids must exist in
		// activity_share_results.
		RelativeLayout removeAdsBtn = (RelativeLayout)findViewById(R.id.remove_ads_btn);
		RelativeLayout.LayoutParams removeAdsBtnParams = new RelativeLayout.LayoutParams(removeAdsBtn.getLayoutParams());
		// Bottom of the stack: this button sits on the parent bottom, remove_ads_panel goes ABOVE
		// it, the buttons panel ABOVE that, and the share panel ABOVE the buttons panel, so the
		// ids in those rules must match the layout.
		removeAdsBtnParams.bottomMargin = Main.getScreenHeight(this)*80/2560;
		removeAdsBtnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		removeAdsBtn.setLayoutParams(removeAdsBtnParams);

		ImageView removeAdsBtnImg = (ImageView)findViewById(R.id.remove_ads_btn_img);
		RelativeLayout.LayoutParams removeAdsBtnImgParams = new RelativeLayout.LayoutParams(removeAdsBtnImg.getLayoutParams());
		removeAdsBtnImgParams.height = Main.getScreenHeight(this)*300/2560;
		// The width keeps the 512:120 aspect of the button art; on a screen 1920 pixels high,
		// height 225 gives width 960.
		removeAdsBtnImgParams.width = removeAdsBtnImgParams.height*512/120;
		removeAdsBtnImgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		removeAdsBtnImg.setLayoutParams(removeAdsBtnImgParams);
		
        // States are matched in the order they are added, and the empty set matches any state, so
        // it must come last; otherwise the pressed and focused hover image would never show.
        StateListDrawable sld = new StateListDrawable();
        if(Main.theme){ // Theme New
    		sld.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.new_share_results_remove_ads_btn_hover_bg));
    		sld.addState(new int[] {android.R.attr.state_focused}, getResources().getDrawable(R.drawable.new_share_results_remove_ads_btn_hover_bg));
    		sld.addState(new int[] { }, getResources().getDrawable(R.drawable.new_share_results_remove_ads_btn_bg));
        }else{ // Theme Classic
    		sld.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.classic_after_test_button_hover_bg));
    		sld.addState(new int[] {android.R.attr.state_focused}, getResources().getDrawable(R.drawable.classic_after_test_button_hover_bg));
    		sld.addState(new int[] { }, getResources().getDrawable(R.drawable.classic_after_test_button_bg));
        }
		removeAdsBtnImg.setImageDrawable(sld);
		
		removeAdsBtnImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The empty intent carries no data; the caller tells this outcome apart only by
				// RESULT_REMOVE_ADS.
				Intent resultIntent = new Intent();
				setResult(RESULT_REMOVE_ADS, resultIntent);
				finish();
			}
		});
		
		TextView removeAdsBtnTxt = (TextView)findViewById(R.id.remove_ads_btn_txt);
		RelativeLayout.LayoutParams removeAdsBtnTxtParams = new RelativeLayout.LayoutParams(removeAdsBtnTxt.getLayoutParams());
		// The label takes the image's size and is centred on it, so the text lies over the button
		// art.
		removeAdsBtnTxtParams.height = removeAdsBtnImgParams.height;
		removeAdsBtnTxtParams.width = removeAdsBtnImgParams.width;
		removeAdsBtnTxtParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		removeAdsBtnTxt.setLayoutParams(removeAdsBtnTxtParams);
		
		RelativeLayout removeAdsPanel = (RelativeLayout)findViewById(R.id.remove_ads_panel);
		RelativeLayout.LayoutParams removeAdsPanelParams = new RelativeLayout.LayoutParams(removeAdsPanel.getLayoutParams());
		if(Main.theme){ // Theme New
			// The New theme gives the panel the full screen width; Classic uses 1250/1440 of it,
			// for example 1125 on a screen 1296 pixels wide.
			removeAdsPanelParams.height = Main.getScreenHeight(this)*540/2560;
			removeAdsPanelParams.width = Main.getScreenWidth(this);
			
			removeAdsPanelParams.bottomMargin = Main.getScreenHeight(this)*50/2560;
			
		}else{ // Theme Classic
			removeAdsPanelParams.height = Main.getScreenHeight(this)*430/2560;
			removeAdsPanelParams.width = Main.getScreenWidth(this)*1250/1440;
			
			removeAdsPanelParams.bottomMargin = Main.getScreenHeight(this)*100/2560;
		}
		removeAdsPanelParams.addRule(RelativeLayout.ABOVE, R.id.remove_ads_btn);
		removeAdsPanelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		removeAdsPanel.setLayoutParams(removeAdsPanelParams);
		
		ImageView removeAdsBg = (ImageView)findViewById(R.id.remove_ads_bg);
		RelativeLayout.LayoutParams removeAdsBgParams = new RelativeLayout.LayoutParams(removeAdsBg.getLayoutParams());
		if(Main.theme){ // Theme New
			// Both branches give the background the panel's size, so it covers the whole panel.
			removeAdsBgParams.height = removeAdsPanelParams.height;
			removeAdsBgParams.width = removeAdsPanelParams.width;
		}else{ // Theme Classic
			removeAdsBgParams.height = removeAdsPanelParams.height;
			removeAdsBgParams.width = removeAdsPanelParams.width;
		}
		removeAdsBg.setLayoutParams(removeAdsBgParams);
		
		if(removeAdsBg != null){
			// Asset names carry a new_ or classic_ prefix for the theme; an IOException leaves the
			// image unset and only prints the trace.
			try {
				if(Main.theme){ // Theme New
					removeAdsBg.setImageDrawable(ResourceUtils.getAssetImageBestQuality(getApplicationContext(), "new_remove_ads_bg.png", false));
				}else{ // Theme Classic
					removeAdsBg.setImageDrawable(ResourceUtils.getAssetImageBestQuality(getApplicationContext(), "classic_remove_ads_bg.png", false));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		TextView removeAdsTitleTxt = (TextView)findViewById(R.id.remove_ads_title_txt);
		RelativeLayout.LayoutParams removeAdsTitleTxtParams = new RelativeLayout.LayoutParams(removeAdsTitleTxt.getLayoutParams());
		if(Main.theme){ // Theme New
			removeAdsTitleTxtParams.width = removeAdsPanelParams.width;
			// Title and body heights split the panel: 69/330 + 261/330 for New and 140/430 +
			// 290/430 for Classic each add up to the full panel height, with the body placed BELOW
			// the title.
			removeAdsTitleTxtParams.height = removeAdsPanelParams.height*69/330;
			
			removeAdsTitleTxt.setGravity(Gravity.CENTER);
		}else{ // Theme Classic
			removeAdsTitleTxtParams.width = removeAdsPanelParams.width;
			removeAdsTitleTxtParams.height = removeAdsPanelParams.height*140/430;
			
			// Instead of centring, Classic offsets the title with left padding of a twentieth of
			// its width and top padding of a tenth of its height.
			removeAdsTitleTxt.setPadding(removeAdsTitleTxtParams.width/20, removeAdsTitleTxtParams.height/10, 0, 0);
		}
		removeAdsTitleTxtParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		removeAdsTitleTxt.setLayoutParams(removeAdsTitleTxtParams);
		
		TextView removeAdsTxt = (TextView)findViewById(R.id.remove_ads_txt);
		RelativeLayout.LayoutParams removeAdsTxtParams = new RelativeLayout.LayoutParams(removeAdsTxt.getLayoutParams());
		if(Main.theme){ // Theme New
			removeAdsTxtParams.width = removeAdsPanelParams.width;
			removeAdsTxtParams.height = removeAdsPanelParams.height*261/330;

			removeAdsTxt.setPadding(removeAdsTxtParams.width/20, 0, removeAdsTxtParams.width/20, 0);
			removeAdsTxt.setGravity(Gravity.CENTER);
		}else{ // Theme Classic
			removeAdsTxtParams.width = removeAdsPanelParams.width;
			removeAdsTxtParams.height = removeAdsPanelParams.height*290/430;
			
			removeAdsTxt.setPadding(removeAdsTxtParams.width/20, 0, 0, 0);
		}
		// Lets the body text scroll when it is taller than its fixed height.
		removeAdsTxt.setMovementMethod(new ScrollingMovementMethod()); // Scrolling
		removeAdsTxtParams.addRule(RelativeLayout.BELOW, R.id.remove_ads_title_txt);
		removeAdsTxtParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		removeAdsTxt.setLayoutParams(removeAdsTxtParams);
		
		
		LinearLayout shareResultsButtonsPanel = (LinearLayout)findViewById(R.id.share_results_buttons_panel);
		if(Main.theme){ // Theme New
			// New stacks the two buttons vertically and Classic places them side by side; the
			// button sizes below depend on this orientation.
			shareResultsButtonsPanel.setOrientation(LinearLayout.VERTICAL);
		}else{ // Theme Classic
			shareResultsButtonsPanel.setOrientation(LinearLayout.HORIZONTAL);
		}
		RelativeLayout.LayoutParams shareResultsButtonsPanelParams = new RelativeLayout.LayoutParams(shareResultsButtonsPanel.getLayoutParams());
		if(Main.theme){ // Theme New
			shareResultsButtonsPanelParams.height = Main.getScreenHeight(this)*412/2560;
			shareResultsButtonsPanelParams.width = Main.getScreenWidth(this)*1220/1440;
		}else{ // Theme Classic
			shareResultsButtonsPanelParams.height = Main.getScreenHeight(this)*335/2560;
			shareResultsButtonsPanelParams.width = Main.getScreenWidth(this)*1250/1440;
		}
		shareResultsButtonsPanelParams.addRule(RelativeLayout.ABOVE, R.id.remove_ads_panel);
		shareResultsButtonsPanelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		if(Main.theme){ // Theme New
			shareResultsButtonsPanelParams.topMargin = Main.getScreenHeight(this)*20/2560;
			shareResultsButtonsPanelParams.bottomMargin = Main.getScreenHeight(this)*70/2560;
		}else{ // Theme Classic
			shareResultsButtonsPanelParams.topMargin = Main.getScreenHeight(this)*10/2560;
			shareResultsButtonsPanelParams.bottomMargin = Main.getScreenHeight(this)*20/2560;
		}
		shareResultsButtonsPanel.setLayoutParams(shareResultsButtonsPanelParams);
		
		//Rozmiary przycisków: Test Again, Change Server i teksty:
		ImageView shareResultsTestAgainBtnImg = (ImageView)findViewById(R.id.share_results_test_again_btn_img);
		RelativeLayout.LayoutParams shareResultsTestAgainBtnImgParams = new RelativeLayout.LayoutParams(shareResultsTestAgainBtnImg.getLayoutParams());
		if(Main.theme){ // Theme New
			// New: heights of 229/412 and 183/412 of the panel for the two stacked buttons sum to
			// its full height, each at full width. Classic: each button takes the full height and
			// half the width.
			shareResultsTestAgainBtnImgParams.height = shareResultsButtonsPanelParams.height*229/412;
			shareResultsTestAgainBtnImgParams.width = shareResultsButtonsPanelParams.width;
		}else{ // Theme Classic
			shareResultsTestAgainBtnImgParams.height = shareResultsButtonsPanelParams.height;
			shareResultsTestAgainBtnImgParams.width = shareResultsButtonsPanelParams.width/2;
		}
		shareResultsTestAgainBtnImg.setLayoutParams(shareResultsTestAgainBtnImgParams);
		
		TextView shareResultsTestAgainBtnTxt = (TextView)findViewById(R.id.share_results_test_again_btn_txt);
		RelativeLayout.LayoutParams shareResultsTestAgainBtnTxtParams = new RelativeLayout.LayoutParams(shareResultsTestAgainBtnTxt.getLayoutParams());
		if(Main.theme){ // Theme New
			shareResultsTestAgainBtnTxtParams.height = shareResultsTestAgainBtnImgParams.height;
			shareResultsTestAgainBtnTxtParams.width = shareResultsTestAgainBtnImgParams.width;
			
			shareResultsTestAgainBtnTxt.setGravity(Gravity.CENTER);
		}else{ // Theme Classic
			// Classic: the label fills the lower half of the button image, aligned to the parent
			// bottom.
			shareResultsTestAgainBtnTxtParams.height = shareResultsTestAgainBtnImgParams.height/2;
			shareResultsTestAgainBtnTxtParams.width = shareResultsTestAgainBtnImgParams.width;
			shareResultsTestAgainBtnTxtParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		shareResultsTestAgainBtnTxt.setLayoutParams(shareResultsTestAgainBtnTxtParams);
		
        StateListDrawable sldTestAgain = new StateListDrawable();
        if(Main.theme){ // Theme New
    		sldTestAgain.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.new_after_test_test_again_btn_hover_bg));
    		sldTestAgain.addState(new int[] {android.R.attr.state_focused}, getResources().getDrawable(R.drawable.new_after_test_test_again_btn_hover_bg));
    		sldTestAgain.addState(new int[] { }, getResources().getDrawable(R.drawable.new_after_test_test_again_btn_bg));
        }else{ // Theme Classic
    		sldTestAgain.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.classic_after_test_test_again_btn_hover_bg));
    		sldTestAgain.addState(new int[] {android.R.attr.state_focused}, getResources().getDrawable(R.drawable.classic_after_test_test_again_btn_hover_bg));
    		sldTestAgain.addState(new int[] { }, getResources().getDrawable(R.drawable.classic_after_test_test_again_btn_bg));
        }
        shareResultsTestAgainBtnImg.setImageDrawable(sldTestAgain);
        
        
		shareResultsTestAgainBtnImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent resultIntent = new Intent();
				// RESULT_OK is the outcome the caller sees for this button; the intent carries
				// nothing.
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		});
		
		ImageView shareResultsChangeServerBtnImg = (ImageView)findViewById(R.id.share_results_change_server_btn_img);
		RelativeLayout.LayoutParams shareResultsChangeServerBtnImgParams = new RelativeLayout.LayoutParams(shareResultsChangeServerBtnImg.getLayoutParams());
		if(Main.theme){ // Theme New
			shareResultsChangeServerBtnImgParams.height = shareResultsButtonsPanelParams.height*183/412;
			shareResultsChangeServerBtnImgParams.width = shareResultsButtonsPanelParams.width;
		}else{ // Theme Classic
			shareResultsChangeServerBtnImgParams.height = shareResultsButtonsPanelParams.height;
			shareResultsChangeServerBtnImgParams.width = shareResultsButtonsPanelParams.width/2;
		}
		shareResultsChangeServerBtnImg.setLayoutParams(shareResultsChangeServerBtnImgParams);
		
		TextView shareResultsChangeServerBtnTxt = (TextView)findViewById(R.id.share_results_change_server_btn_txt);
		RelativeLayout.LayoutParams shareResultsChangeServerBtnTxtParams = new RelativeLayout.LayoutParams(shareResultsChangeServerBtnTxt.getLayoutParams());
		if(Main.theme){ // Theme New
			shareResultsChangeServerBtnTxtParams.height = shareResultsChangeServerBtnImgParams.height;
			shareResultsChangeServerBtnTxtParams.width = shareResultsChangeServerBtnImgParams.width;
			
			shareResultsChangeServerBtnTxt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}else{ // Theme Classic
			shareResultsChangeServerBtnTxtParams.height = shareResultsChangeServerBtnImgParams.height/2;
			shareResultsChangeServerBtnTxtParams.width = shareResultsChangeServerBtnImgParams.width;
			shareResultsChangeServerBtnTxtParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		shareResultsChangeServerBtnTxt.setLayoutParams(shareResultsChangeServerBtnTxtParams);
		
        StateListDrawable sldChangeServer = new StateListDrawable();
        if(Main.theme){ // Theme New
    		sldChangeServer.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.new_after_test_change_server_btn_hover_bg));
    		sldChangeServer.addState(new int[] {android.R.attr.state_focused}, getResources().getDrawable(R.drawable.new_after_test_change_server_btn_hover_bg));
    		sldChangeServer.addState(new int[] { }, getResources().getDrawable(R.drawable.new_after_test_change_server_btn_bg));
        }else{ // Theme Classic
            sldChangeServer.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.classic_after_test_change_server_btn_hover_bg));
            sldChangeServer.addState(new int[] {android.R.attr.state_focused}, getResources().getDrawable(R.drawable.classic_after_test_change_server_btn_hover_bg));
            sldChangeServer.addState(new int[] { }, getResources().getDrawable(R.drawable.classic_after_test_change_server_btn_bg));
        }
		shareResultsChangeServerBtnImg.setImageDrawable(sldChangeServer);
        
        shareResultsChangeServerBtnImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is built once; a cached one is simply shown again, unless the
				// activity is finishing.
				if (defaultServerDialog == null) {
					// With no server list nothing is shown and defaultServerDialog stays null, so
					// a later click tries again.
					if (Main.userServersList != null) {
						String testsServer = SettingsUtils.getTestsServer(getApplicationContext());

						int testServerIndex = 0;
						// The arrays are one longer than the list: index 0 is Auto with id -1, and
						// server i goes at i+1. For example, servers with ids 7 and 9 and a stored
						// setting of 9 give Auto, name of 7, name of 9, with index 2 checked; a
						// stored id that matches no server leaves Auto checked.
						CharSequence[] servers = new String[Main.userServersList.size() + 1];
						// Declared final so the item listener below can read it.
						final CharSequence[] serversIds = new String[Main.userServersList.size() + 1];
						servers[0] = "Auto";
						serversIds[0] = "-1";
						for (int i = 0; i < Main.userServersList.size(); i++) {
							servers[i + 1] = Main.userServersList.get(i).getName();
							serversIds[i + 1] = String.valueOf(Main.userServersList.get(i).getID());
							if (testsServer.equals(String.valueOf(Main.userServersList.get(i).getID())))
								testServerIndex = i + 1;
						}

						AlertDialog.Builder builder = new AlertDialog.Builder(ShareResultsActivity.this);
						builder.setTitle(getResources().getString(R.string.wybierzSerwerTxt));
						builder.setSingleChoiceItems(servers, testServerIndex, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								// The chosen id is stored both in settings through SettingsUtils
								// and in Main.testsServer before the dialog closes.
								SettingsUtils.setTestsServer(getApplicationContext(), serversIds[item].toString());
								Main.testsServer = serversIds[item].toString();
								dialog.dismiss();
							}
						});
						defaultServerDialog = builder.create();
						// Avoids showing a dialog while the activity is closing and its window may
						// already be going away.
						if(!isFinishing()){
							defaultServerDialog.show();
						}
					}
				} else if (!isFinishing())
					defaultServerDialog.show();
			}
		});
		
		LinearLayout shareResultsSharePanel = (LinearLayout)findViewById(R.id.share_results_share_panel);
		RelativeLayout.LayoutParams shareResultsSharePanelParams = new RelativeLayout.LayoutParams(shareResultsSharePanel.getLayoutParams());
		if(Main.theme){ // Theme New
			shareResultsSharePanelParams.height = Main.getScreenHeight(this)*400/2560;
			shareResultsSharePanelParams.width = Main.getScreenWidth(this)*1220/1440;
			
			// Only New pads the share panel, by a thirtieth of its width and a fifteenth of its
			// height, and gives it a panel background; Classic keeps the layout's own.
			shareResultsSharePanel.setPadding(shareResultsSharePanelParams.width/30, shareResultsSharePanelParams.height/15, shareResultsSharePanelParams.width/30, shareResultsSharePanelParams.height/15);
			shareResultsSharePanel.setBackgroundDrawable(getResources().getDrawable(R.drawable.new_share_results_panel_bg));
		}else{ // Theme Classic
			shareResultsSharePanelParams.height = Main.getScreenHeight(this)*440/2560;
			shareResultsSharePanelParams.width = Main.getScreenWidth(this)*1250/1440;
		}
		shareResultsSharePanelParams.addRule(RelativeLayout.ABOVE, R.id.share_results_buttons_panel);
		shareResultsSharePanelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		shareResultsSharePanel.setLayoutParams(shareResultsSharePanelParams);
		
		
		ImageView shareResultsGooglePlusImg = (ImageView)findViewById(R.id.share_results_google_plus_img);
		StateListDrawable sldGooglePlus = new StateListDrawable();
        // If any image load throws IOException, the states added before it stay and the rest are
        // skipped, so the button may end up with fewer states.
        try {
            if(Main.theme){ // Theme New
            	sldGooglePlus.addState(new int[] {android.R.attr.state_pressed}, ResourceUtils.getAssetImageBestQuality(getApplicationContext(), "new_google_plus_share_btn_hover_bg.png", false));
            	sldGooglePlus.addState(new int[] {android.R.attr.state_focused}, ResourceUtils.getAssetImageBestQuality(getApplicationContext(), "new_google_plus_share_btn_hover_bg.png", false));
            	sldGooglePlus.addState(new int[] { }, ResourceUtils.getAssetImageBestQuality(getApplicationContext(), "new_google_plus_share_btn_bg.png", false));
            }else{ // Theme Classic
            	sldGooglePlus.addState(new int[] {android.R.attr.state_pressed}, ResourceUtils.getAssetImageBestQuality(getApplicationContext(), "classic_google_plus_share_btn_hover_bg.png", false));
            	sldGooglePlus.addState(new int[] {android.R.attr.state_focused}, ResourceUtils.getAssetImageBestQuality(getApplicationContext(), "classic_google_plus_share_btn_hover_bg.png", false));
            	sldGooglePlus.addState(new int[] { }, ResourceUtils.getAssetImageBestQuality(getApplicationContext(), "classic_google_plus_share_btn_bg.png", false));
            }
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		shareResultsGooglePlusImg.setImageDrawable(sldGooglePlus);
        shareResultsGooglePlusImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is built at click time, so it reflects the fields read from the extras
				// at the end of onCreate.
				postOnGooglePlus(getResultsString());
			}
		});
        
        
        ImageView shareResultsFacebookImg = (ImageView)findViewById(R.id.share_results_facebook_img);
		StateListDrawable sldFacebook = new StateListDrawable();
        try {
            if(Main.theme){ // Theme New
            	sldFacebook.addState(new int[] {android.R.attr.state_pressed}, ResourceUtils.getAssetImageBestQuality(getApplicationContext(), "new_facebook_share_btn_hover_bg.png", false));
            	sldFacebook.addState(new int[] {android.R.attr.state_focused}, ResourceUtils.getAssetImageBestQuality(getApplicationContext(), "new_facebook_share_btn_hover_bg.png", false));
            	sldFacebook.addState(new int[] { }, ResourceUtils.getAssetImageBestQuality(getApplicationContext(), "new_facebook_share_btn_bg.png", false));
            }else{ // Theme Classic
            	sldFacebook.addState(new int[] {android.R.attr.state_pressed}, ResourceUtils.getAssetImageBestQuality(getApplicationContext(), "classic_facebook_share_btn_hover_bg.png", false));
            	sldFacebook.addState(new int[] {android.R.attr.state_focused}, ResourceUtils.getAssetImageBestQuality(getApplicationContext(), "classic_facebook_share_btn_hover_bg.png", false));
            	sldFacebook.addState(new int[] { }, ResourceUtils.getAssetImageBestQuality(getApplicationContext(), "classic_facebook_share_btn_bg.png", false));
            }
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		shareResultsFacebookImg.setImageDrawable(sldFacebook);
        shareResultsFacebookImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Facebook gets a page for the test id, not the text; the end of onCreate disables
				// this button when the id is not usable.
				postOnFacebook(testID);
			}
		});
        
        
        ImageView shareResultsTwitterImg = (ImageView)findViewById(R.id.share_results_twitter_img);
		StateListDrawable sldTwitter = new StateListDrawable();
        try {
            if(Main.theme){ // Theme New
            	sldTwitter.addState(new int[] {android.R.attr.state_pressed}, ResourceUtils.getAssetImageBestQuality(getApplicationContext(), "new_twitter_share_btn_hover_bg.png", false));
            	sldTwitter.addState(new int[] {android.R.attr.state_focused}, ResourceUtils.getAssetImageBestQuality(getApplicationContext(), "new_twitter_share_btn_hover_bg.png", false));
            	sldTwitter.addState(new int[] { }, ResourceUtils.getAssetImageBestQuality(getApplicationContext(), "new_twitter_share_btn_bg.png", false));
            }else{ // Theme Classic
            	sldTwitter.addState(new int[] {android.R.attr.state_pressed}, ResourceUtils.getAssetImageBestQuality(getApplicationContext(), "classic_twitter_share_btn_hover_bg.png", false));
            	sldTwitter.addState(new int[] {android.R.attr.state_focused}, ResourceUtils.getAssetImageBestQuality(getApplicationContext(), "classic_twitter_share_btn_hover_bg.png", false));
            	sldTwitter.addState(new int[] { }, ResourceUtils.getAssetImageBestQuality(getApplicationContext(), "classic_twitter_share_btn_bg.png", false));
            }
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		shareResultsTwitterImg.setImageDrawable(sldTwitter);
        shareResultsTwitterImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postOnTwitter(getResultsString());
			}
		});
        
        
        ImageView newShareSeparator1 = (ImageView)findViewById(R.id.new_share_separator1);
        ImageView newShareSeparator2 = (ImageView)findViewById(R.id.new_share_separator2);
        // New keeps the separators, padded by a twentieth of the share-panel width on each side;
        // Classic removes them from the layout with GONE.
        if(Main.theme){ // Theme New
        	// Separatory widoczne:
    		if(newShareSeparator1 != null){
    			newShareSeparator1.setPadding(shareResultsSharePanelParams.width/20, 0, shareResultsSharePanelParams.width/20, 0);
    		}
    		if(newShareSeparator2 != null){
    			newShareSeparator2.setPadding(shareResultsSharePanelParams.width/20, 0, shareResultsSharePanelParams.width/20, 0);
    		}
        }else{ // Theme Classic
        	// Separatory niewidoczne:
    		if(newShareSeparator1 != null){
    			newShareSeparator1.setVisibility(View.GONE);
    		}
    		if(newShareSeparator2 != null){
    			newShareSeparator2.setVisibility(View.GONE);
    		}
        }
		
        Typeface arial = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
        Typeface arialBold = Typeface.createFromAsset(getAssets(), "fonts/arial-bold.ttf");
        // Typefaces and theme text styling are applied only when both fonts have loaded.
        if(arial != null && arialBold != null){
        	if(shareResultsHeaderTxt != null){
        		shareResultsHeaderTxt.setTypeface(arialBold);
        	}
        	
        	if(shareResultsTestAgainBtnTxt != null){
        		shareResultsTestAgainBtnTxt.setTypeface(arialBold);
        		if(Main.theme){
        			shareResultsTestAgainBtnTxt.setTextColor(getResources().getColor(R.color.netinfo_title_color));
        			// A shadow with radius 0 and zero offsets draws no visible shadow, replacing
        			// any shadow set in the layout.
        			shareResultsTestAgainBtnTxt.setShadowLayer(0, 0, 0, getResources().getColor(R.color.netinfo_title_color));
        			
        			// On screens with density above 2 the dimension is cut to two thirds before
        			// use, for example 30 becomes 20; getDimension returns a float, so the
        			// division keeps its fraction.
        			if(this.getResources().getDisplayMetrics().density > 2){
        				shareResultsTestAgainBtnTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getDimension(R.dimen.new_share_results_test_again_btn_txt)*2/3);
        			}else{
            			shareResultsTestAgainBtnTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getDimension(R.dimen.new_share_results_test_again_btn_txt));
        			}
        			// Right padding shifts the centred label left; for example, label width 1220
        			// gives 1220*105/488 = 262 pixels.
        			shareResultsTestAgainBtnTxt.setPadding(0, 0, shareResultsTestAgainBtnTxtParams.width*105/488, 0);
        		}
        	}
        	if(shareResultsChangeServerBtnTxt != null){
        		shareResultsChangeServerBtnTxt.setTypeface(arial);
        		if(Main.theme){
        			shareResultsChangeServerBtnTxt.setTextColor(getResources().getColor(R.color.netinfo_title_color));
        			shareResultsChangeServerBtnTxt.setShadowLayer(0, 0, 0, getResources().getColor(R.color.netinfo_title_color));
        			
        			if(this.getResources().getDisplayMetrics().density > 2){
        				shareResultsChangeServerBtnTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getDimension(R.dimen.new_share_results_change_server_btn_txt)*2/3);
        			}else{
        				shareResultsChangeServerBtnTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getDimension(R.dimen.new_share_results_change_server_btn_txt));
        			}
        			// Offsets the left-aligned label by a sixth of its width, for example 203 of
        			// 1220.
        			shareResultsChangeServerBtnTxt.setPadding(shareResultsChangeServerBtnTxtParams.width/6, 0, 0, 0);
        		}
        	}
        	
        	if(removeAdsTitleTxt != null){
        		removeAdsTitleTxt.setTypeface(arialBold);
        	}
        	if(removeAdsTxt != null){
        		removeAdsTxt.setTypeface(arial);
        	}
        	if(removeAdsBtnTxt != null){
        		removeAdsBtnTxt.setTypeface(arialBold);
    			if(Main.theme){ // New Theme
    				// Right padding of a fifth of the button image width, for example 192 of 960,
    				// shifts the centred label left.
    				removeAdsBtnTxt.setPadding(0, 0, removeAdsBtnImgParams.width/5, 0);
    				if(this.getResources().getDisplayMetrics().density > 2){
    					removeAdsBtnTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getDimension(R.dimen.new_remove_ads_btn_text_size)*2/3);
    				}else{
    					removeAdsBtnTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getResources().getDimension(R.dimen.new_remove_ads_btn_text_size));
    				}
    			}
        	}
        }
		
		
		
        // With no extras bundle, the results stay -1 and print as !, and the id stays empty, so
        // Facebook is disabled. With a bundle, a missing int key reads as 0 and prints as 0, and a
        // missing test_id reads as null.
        testID = ""; 
        userCanRemoveAds = false;
        resultDownload = -1;
        resultUpload = -1;
        resultLatency = -1;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			testID = extras.getString("test_id");
			userCanRemoveAds = extras.getBoolean("user_can_remove_ads"); // Czy uzytkownik moze usunac reklamy
			resultDownload = extras.getInt("result_download");
	        resultUpload = extras.getInt("result_upload");
	        resultLatency = extras.getInt("result_latency");
		}
		
		// Without the remove-ads right, the panel shows the dziekujemyTitleTxt and dziekujemyTxt
		// strings, and the button becomes INVISIBLE rather than GONE, so it keeps its space and
		// the panels placed ABOVE it keep their position.
		if(userCanRemoveAds == false){
			if(removeAdsTitleTxt != null){
				removeAdsTitleTxt.setText(getResources().getString(R.string.dziekujemyTitleTxt));
			}
			if(removeAdsTxt != null){
				removeAdsTxt.setText(getResources().getString(R.string.dziekujemyTxt));
			}
			if(removeAdsBtn != null){
				removeAdsBtn.setVisibility(View.INVISIBLE);
			}
		}
		
		// Null is checked first, so length() is never called on null; a numeric id enables the
		// button and anything else disables it.
		if(testID == null || testID.length() <= 0 || !SpeedtestApi.isNumeric(testID)){
			if(shareResultsFacebookImg != null){
				shareResultsFacebookImg.setEnabled(false);
			}
		}else{
			if(shareResultsFacebookImg != null){
				shareResultsFacebookImg.setEnabled(true);
			}
		}
	}
	
	@Override
	protected void onPause() {
		// Dismissing here keeps the dialog from outliving the activity window, and nulling it
		// forces a rebuild on the next click that picks up a changed server list or stored server.
		if (defaultServerDialog != null && defaultServerDialog.isShowing()) {
			defaultServerDialog.dismiss();
		}
		defaultServerDialog = null;
		super.onPause();
		
	}
}
