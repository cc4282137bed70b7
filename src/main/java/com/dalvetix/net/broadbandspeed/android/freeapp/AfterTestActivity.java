/*
 * Shows the outcome of a finished speed test. It reads download, upload and latency values and
 * three network-info strings from the launching intent's extras, formats them for the unit in
 * Main.unit, and puts them into views whose sizes are computed as fractions of the screen's height
 * and width. Main.theme picks one of two looks, each with its own images, sizes, anchors and text
 * colours. Everything happens in onCreate, in an order that matters: child sizes are computed from
 * the parent panel's params, so each panel must be sized before its children. The continue button
 * ends the activity with RESULT_OK.
 */
package com.dalvetix.net.broadbandspeed.android.freeapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class AfterTestActivity extends Activity {
	
	/**
	 * Throughput in kbps, since the Mbps branch divides it by 1024. -1 means no value and is shown
	 * as "!", and 0 is shown as a bare "0".
	 */
	private int resultDownload;
	private int resultUpload;
	/**
	 * Latency in ms, with -1 shown as "!" and 3001 shown as "> 3000 ms".
	 */
	private int resultLatency;
	private String technology;
	private String ipAddress;
	private String ispName;
	
	/**
	 * Divides by the display density, so with density 3.0 a length of 300 px gives 100 dp.
	 */
	public static float dpFromPx(final Context context, final float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
	
	/**
	 * Inverse of dpFromPx: with density 3.0, 100 dp gives 300 px.
	 */
	public static  float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
	    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_after_test);
		
		// Picks the background asset by theme. If loading fails, the exception is only printed and
		// the view keeps whatever the layout gave it.
		ImageView afterTestBackgroundImg = (ImageView)findViewById(R.id.after_test_background_img);
		if (afterTestBackgroundImg != null){
			try {
				if (Main.theme){
					afterTestBackgroundImg.setImageDrawable(ResourceUtils.getAssetImageBestQuality(getApplicationContext(),"new_after_test_main_bg.png", false));
				}else{
					afterTestBackgroundImg.setImageDrawable(ResourceUtils.getAssetImageBestQuality(getApplicationContext(),"classic_after_test_main_bg.png", false));
				}
		    } catch(IOException ioex) {
		    	ioex.printStackTrace();
		    }
		}
		TextView afterTestHeaderTxt = (TextView)findViewById(R.id.after_test_header_txt);
		// The params are copied from the view's current ones and then changed, so width and other
		// values not set here are kept. Sizes scale against a reference height of 2560,
		// multiplying before the integer division so less is lost to truncation: a screen 1920
		// high gives 1920*200/2560 = 150 px (new theme) or 1920*260/2560 = 195 px (classic).
		RelativeLayout.LayoutParams afterTestHeaderTxtParams = new RelativeLayout.LayoutParams(afterTestHeaderTxt.getLayoutParams());
		if (Main.theme){
			afterTestHeaderTxtParams.height = Main.getScreenHeight(AfterTestActivity.this)*200/2560;
		}else{
			afterTestHeaderTxtParams.height = Main.getScreenHeight(AfterTestActivity.this)*260/2560;
		}
		afterTestHeaderTxtParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		afterTestHeaderTxtParams.addRule(RelativeLayout.CENTER_VERTICAL);
		afterTestHeaderTxt.setLayoutParams(afterTestHeaderTxtParams);
		
		RelativeLayout afterTestResultsPanel = (RelativeLayout)findViewById(R.id.after_test_results_panel);
		// The new theme places the results panel above the netinfo panel with side margins, while
		// the classic theme spans the full width directly below the header. This changes the order
		// in which the screen stacks.
		RelativeLayout.LayoutParams afterTestResultsPanelParams = new RelativeLayout.LayoutParams(afterTestResultsPanel.getLayoutParams());
		if (Main.theme){
			afterTestResultsPanelParams.height = Main.getScreenHeight(AfterTestActivity.this)*380/2560;
			afterTestResultsPanelParams.width = Main.getScreenWidth(AfterTestActivity.this)*1340/1440;
			// Equal margins of 50/1440 of the screen width are kept on each side of the results
			// panel, which takes the 1340/1440 between them.
			afterTestResultsPanelParams.leftMargin = Main.getScreenWidth(AfterTestActivity.this)*50/1440;
			afterTestResultsPanelParams.rightMargin = Main.getScreenWidth(AfterTestActivity.this)*50/1440;
			afterTestResultsPanelParams.addRule(RelativeLayout.ABOVE, R.id.after_test_netinfo_panel);
		}else{
			afterTestResultsPanelParams.height = Main.getScreenHeight(AfterTestActivity.this)*300/2560;
			afterTestResultsPanelParams.width = Main.getScreenWidth(AfterTestActivity.this);
			afterTestResultsPanelParams.addRule(RelativeLayout.BELOW, R.id.after_test_header_txt);
		}
		afterTestResultsPanel.setLayoutParams(afterTestResultsPanelParams);
		
		ImageView afterTestResultsBg = (ImageView)findViewById(R.id.after_test_results_bg);
		// The background takes its size from the panel params computed above rather than from a
		// measured view, so it must follow them. Both theme branches set the same size.
		RelativeLayout.LayoutParams afterTestResultsBgParams = new RelativeLayout.LayoutParams(afterTestResultsBg.getLayoutParams());
		if (Main.theme){
			afterTestResultsBgParams.height = afterTestResultsPanelParams.height;
			afterTestResultsBgParams.width = afterTestResultsPanelParams.width;
		}else{
			afterTestResultsBgParams.height = afterTestResultsPanelParams.height;
			afterTestResultsBgParams.width = afterTestResultsPanelParams.width;
		}
		afterTestResultsBg.setLayoutParams(afterTestResultsBgParams);
		if (afterTestResultsBg != null){
			try {
				if (Main.theme){
					afterTestResultsBg.setImageDrawable(ResourceUtils.getAssetImageBestQuality(getApplicationContext(),"new_after_test_results_bg.png", false));
				}else{
					afterTestResultsBg.setImageDrawable(ResourceUtils.getAssetImageBestQuality(getApplicationContext(),"classic_after_test_results_bg.png", false));
				}
		    } catch(IOException ioex) {
		    	ioex.printStackTrace();
		    }
		}
		
		TextView afterTestPingTxt = (TextView)findViewById(R.id.after_test_ping_txt);
		RelativeLayout.LayoutParams afterTestPingTxtParams = new RelativeLayout.LayoutParams(afterTestPingTxt.getLayoutParams());
		if (Main.theme){
			// Each result column's height is 87/143 of the panel height: on a screen 1920 high the
			// panel is 285 and the column is 285*87/143 = 173.
			afterTestPingTxtParams.height = afterTestResultsPanelParams.height*87/143;
			// In the new theme, each result column is 165/512 of the panel width. Three columns
			// take 495/512 of that width. For example, on a screen 1440 wide the panel is 1340
			// wide and 1340*165/512 = 431.
			afterTestPingTxtParams.width = afterTestResultsPanelParams.width*165/512;
		}else{
			// In the classic theme the column widths are 470, 485 and 485 out of 1440, which add
			// up to exactly the full panel width.
			afterTestPingTxtParams.height = afterTestResultsPanelParams.height*192/300;
			afterTestPingTxtParams.width = afterTestResultsPanelParams.width*470/1440;
		}
		// Ping sits bottom-left, download bottom-centre and upload bottom-right, giving three
		// columns along the panel's bottom edge.
		afterTestPingTxtParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		afterTestPingTxtParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		afterTestPingTxt.setLayoutParams(afterTestPingTxtParams);
		
		TextView afterTestDownloadTxt = (TextView)findViewById(R.id.after_test_download_txt);
		RelativeLayout.LayoutParams afterTestDownloadTxtParams = new RelativeLayout.LayoutParams(afterTestDownloadTxt.getLayoutParams());
		if (Main.theme){
			afterTestDownloadTxtParams.height = afterTestResultsPanelParams.height*87/143;
			afterTestDownloadTxtParams.width = afterTestResultsPanelParams.width*165/512;
		}else{
			afterTestDownloadTxtParams.height = afterTestResultsPanelParams.height*192/300;
			afterTestDownloadTxtParams.width = afterTestResultsPanelParams.width*485/1440;
		}
		afterTestDownloadTxtParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		afterTestDownloadTxtParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		afterTestDownloadTxt.setLayoutParams(afterTestDownloadTxtParams);
		
		TextView afterTestUploadTxt = (TextView)findViewById(R.id.after_test_upload_txt);
		RelativeLayout.LayoutParams afterTestUploadTxtParams = new RelativeLayout.LayoutParams(afterTestUploadTxt.getLayoutParams());
		if (Main.theme){
			afterTestUploadTxtParams.height = afterTestResultsPanelParams.height*87/143;
			afterTestUploadTxtParams.width = afterTestResultsPanelParams.width*165/512;
		}else{
			afterTestUploadTxtParams.height = afterTestResultsPanelParams.height*192/300;
			afterTestUploadTxtParams.width = afterTestResultsPanelParams.width*485/1440;
		}
		afterTestUploadTxtParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		afterTestUploadTxtParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		afterTestUploadTxt.setLayoutParams(afterTestUploadTxtParams);
		
		RelativeLayout afterTestContinueBtn = (RelativeLayout)findViewById(R.id.after_test_continue_btn);
		RelativeLayout.LayoutParams afterTestContinueBtnParams = new RelativeLayout.LayoutParams(afterTestContinueBtn.getLayoutParams());
		// Anchors the continue button to the bottom with a margin of 80/2560 of the screen height.
		// The netinfo panel is placed above this button, so the button fixes the bottom of the
		// stack.
		afterTestContinueBtnParams.bottomMargin = Main.getScreenHeight(AfterTestActivity.this)*80/2560;
		afterTestContinueBtnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		afterTestContinueBtn.setLayoutParams(afterTestContinueBtnParams);
		ImageView afterTestContinueBtnImg = (ImageView)findViewById(R.id.after_test_continue_btn_img);
		
		RelativeLayout.LayoutParams afterTestContinueBtnImgParams = new RelativeLayout.LayoutParams(afterTestContinueBtnImg.getLayoutParams());
		// The button image's height is 300/2560 of the screen height, and its width keeps a
		// 512:120 ratio to that height: on a screen 1920 high the height is 225 and the width is
		// 225*512/120 = 960. Both theme branches compute the same width.
		afterTestContinueBtnImgParams.height = Main.getScreenHeight(AfterTestActivity.this)*300/2560;
		if (Main.theme){
			afterTestContinueBtnImgParams.width = afterTestContinueBtnImgParams.height*512/120;
		}else{
			afterTestContinueBtnImgParams.width = afterTestContinueBtnImgParams.height*512/120;
		}
		afterTestContinueBtnImgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		afterTestContinueBtnImg.setLayoutParams(afterTestContinueBtnImgParams);
		
		// A StateListDrawable uses the first state set that matches, checked in the order added.
		// Pressed and focused show the hover image, and the empty set, which matches anything, is
		// added last as the default; added earlier, it would hide the hover image.
		StateListDrawable states = new StateListDrawable();
		if (Main.theme){
			states.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.new_after_test_button_hover_bg));
			states.addState(new int[] {android.R.attr.state_focused}, getResources().getDrawable(R.drawable.new_after_test_button_hover_bg));
	        states.addState(new int[] { }, getResources().getDrawable(R.drawable.new_after_test_button_bg));
		}else{
			states.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.classic_after_test_button_hover_bg));
			states.addState(new int[] {android.R.attr.state_focused}, getResources().getDrawable(R.drawable.classic_after_test_button_hover_bg));
	        states.addState(new int[] { }, getResources().getDrawable(R.drawable.classic_after_test_button_bg));
		}
		afterTestContinueBtnImg.setImageDrawable(states);
		// Clicking returns RESULT_OK with an empty intent and closes the screen. The caller
		// receives this only if it started the activity for a result.
		afterTestContinueBtnImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Prepare data intent
				Intent resultIntent = new Intent();

				// Activity finished ok, return the data
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		});
		
		RelativeLayout afterTestNetinfoPanel = (RelativeLayout)findViewById(R.id.after_test_netinfo_panel);
		RelativeLayout.LayoutParams afterTestNetinfoPanelParams = new RelativeLayout.LayoutParams(afterTestNetinfoPanel.getLayoutParams());
		if (Main.theme){
			// The new theme gives this panel the full screen width with top and bottom margins.
			// The classic theme makes it narrower (1250/1440) with a larger bottom margin.
			afterTestNetinfoPanelParams.height = Main.getScreenHeight(AfterTestActivity.this)*700/2560;
			afterTestNetinfoPanelParams.width = Main.getScreenWidth(AfterTestActivity.this);
			afterTestNetinfoPanelParams.topMargin = Main.getScreenHeight(AfterTestActivity.this)*50/2560;
			afterTestNetinfoPanelParams.bottomMargin = Main.getScreenHeight(AfterTestActivity.this)*20/2560;
		}else{
			afterTestNetinfoPanelParams.height = Main.getScreenHeight(AfterTestActivity.this)*780/2560;
			afterTestNetinfoPanelParams.width = Main.getScreenWidth(AfterTestActivity.this)*1250/1440;
			afterTestNetinfoPanelParams.bottomMargin = Main.getScreenHeight(AfterTestActivity.this)*150/2560;
		}
		
		// Both themes stack this panel above the continue button, centred. In the new theme the
		// results panel is in turn anchored above it.
		afterTestNetinfoPanelParams.addRule(RelativeLayout.ABOVE, R.id.after_test_continue_btn);
		afterTestNetinfoPanelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		afterTestNetinfoPanel.setLayoutParams(afterTestNetinfoPanelParams);
		
		ImageView afterTestNetinfoPanelBg = (ImageView)findViewById(R.id.after_test_netinfo_panel_bg);
		// Like the results background, this is sized from the panel params set just above, so it
		// must come after them.
		RelativeLayout.LayoutParams afterTestNetinfoPanelBgParams = new RelativeLayout.LayoutParams(afterTestNetinfoPanelBg.getLayoutParams());
		if (Main.theme){
			afterTestNetinfoPanelBgParams.height = afterTestNetinfoPanelParams.height;
			afterTestNetinfoPanelBgParams.width = afterTestNetinfoPanelParams.width;
		}else{
			afterTestNetinfoPanelBgParams.height = afterTestNetinfoPanelParams.height;
			afterTestNetinfoPanelBgParams.width = afterTestNetinfoPanelParams.width;
		}
		afterTestNetinfoPanelBg.setLayoutParams(afterTestNetinfoPanelBgParams);
		if (afterTestNetinfoPanelBg != null){
			try {
				if (Main.theme){
					afterTestNetinfoPanelBg.setImageDrawable(ResourceUtils.getAssetImageBestQuality(getApplicationContext(),"new_after_test_netinfo_bg.png", false)); 
				}else{
					afterTestNetinfoPanelBg.setImageDrawable(ResourceUtils.getAssetImageBestQuality(getApplicationContext(),"classic_after_test_netinfo_bg.png", false));
				}
		    } catch(IOException ioex) {
		    	ioex.printStackTrace();
		    }
		}
		
		TextView afterTestNetinfoTitleTxt = (TextView)findViewById(R.id.after_test_netinfo_title_txt);
		LinearLayout.LayoutParams afterTestNetinfoTitleTxtParams = new LinearLayout.LayoutParams(afterTestNetinfoTitleTxt.getLayoutParams());
		// The netinfo panel's height is split in units of 1/782. The title takes 240, and each of
		// the technology, IP and ISP rows takes 154, which leaves 80 unassigned. On a screen 1920
		// high the panel is 525, giving a title of 161 and rows of 103.
		afterTestNetinfoTitleTxtParams.height = afterTestNetinfoPanelParams.height*240/782;
		afterTestNetinfoTitleTxtParams.width = afterTestNetinfoPanelParams.width;
		afterTestNetinfoTitleTxt.setLayoutParams(afterTestNetinfoTitleTxtParams);
		
		LinearLayout afterTestTechPanel = (LinearLayout)findViewById(R.id.after_test_tech_panel);
		LinearLayout.LayoutParams afterTestTechPanelParams = new LinearLayout.LayoutParams(afterTestTechPanel.getLayoutParams());
		afterTestTechPanelParams.height = afterTestNetinfoPanelParams.height*154/782;
		afterTestTechPanelParams.width = afterTestNetinfoPanelParams.width;
		afterTestTechPanel.setLayoutParams(afterTestTechPanelParams);
		
		LinearLayout afterTestIpPanel = (LinearLayout)findViewById(R.id.after_test_ip_panel);
		LinearLayout.LayoutParams afterTestIpPanelParams = new LinearLayout.LayoutParams(afterTestIpPanel.getLayoutParams());
		afterTestIpPanelParams.height = afterTestNetinfoPanelParams.height*154/782;
		afterTestIpPanelParams.width = afterTestNetinfoPanelParams.width;
		afterTestIpPanel.setLayoutParams(afterTestIpPanelParams);
		
		LinearLayout afterTestIspPanel = (LinearLayout)findViewById(R.id.after_test_isp_panel);
		LinearLayout.LayoutParams afterTestIspPanelParams = new LinearLayout.LayoutParams(afterTestIspPanel.getLayoutParams());
		afterTestIspPanelParams.height = afterTestNetinfoPanelParams.height*154/782;
		afterTestIspPanelParams.width = afterTestNetinfoPanelParams.width;
		afterTestIspPanel.setLayoutParams(afterTestIspPanelParams);
		
		// The separator images are hidden only in the classic theme. The new theme leaves them as
		// the layout sets them.
		if (!Main.theme){
			ImageView netinfoSeparator1 = (ImageView)findViewById(R.id.neinfo_separator1);
			if (netinfoSeparator1 !=null){
				netinfoSeparator1.setVisibility(View.GONE);
			}
			ImageView netinfoSeparator2 = (ImageView)findViewById(R.id.neinfo_separator2);
			if (netinfoSeparator2 !=null){
				netinfoSeparator2.setVisibility(View.GONE);
			}	
		}
		
		// Defaults apply when the intent carries no extras at all: every result then shows "!" and
		// the text rows are empty. If extras exist but a key is missing, Bundle.getInt returns 0,
		// which is shown as "0", not "!".
		resultDownload = -1;
		resultUpload = -1;
		resultLatency = -1;
		technology = "";
		ipAddress = "";
		ispName = "";
		
		Bundle extras = getIntent().getExtras();
		if (extras != null){
			resultDownload = extras.getInt("result_download");
			resultUpload = extras.getInt("result_upload");
			resultLatency = extras.getInt("result_latency");
			technology = extras.getString("technology");
			ipAddress = extras.getString("ip_address");
			ispName = extras.getString("isp_name");
		}
		
		// Starts as "!", so a Main.unit other than 0 or 1 leaves download and upload showing "!".
		String downloadData = "!";
		String uploadData = "!";
		// "#.##" with a minimum of two fraction digits gives exactly two decimals. Setting '.' as
		// the decimal separator overrides the locale's separator, so 1536 kbps becomes 1.5 and is
		// shown as "1.50 Mbps".
		final DecimalFormat df = new DecimalFormat("#.##");
		final DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(dfs);
		df.setMinimumFractionDigits(2);
		// Formats whole kbps without a fraction: 12345 is shown as "12345 kbps".
		final DecimalFormat wholeFormat = new DecimalFormat("#");
		
		if (Main.unit == 0){ // kbps			
			if(resultDownload==-1){
				downloadData = "!";
			}else if (resultDownload==0){
				downloadData = "0";
			}else{
				downloadData = wholeFormat.format(resultDownload)+" "+getResources().getString(R.string.kbpsTxt);
			}
			
			if(resultUpload==-1){
				uploadData = "!";
			}else if (resultUpload==0){
				uploadData = "0";
			}else{
				uploadData = wholeFormat.format(resultUpload)+" "+getResources().getString(R.string.kbpsTxt);
			}
		}else if (Main.unit == 1){ // Mbps
			if(resultDownload==-1){
				downloadData = "!";
			}else if (resultDownload==0){
				downloadData = "0";
			}else if (resultDownload/1024.0<0.01){
				downloadData = "< 0.01 "+getResources().getString(R.string.mbpsTxt);
			}else{
				downloadData = df.format(resultDownload/1024.0)+" "+getResources().getString(R.string.mbpsTxt);
			}	
			
			if(resultUpload==-1){
				uploadData = "!";
			}else if (resultUpload==0){
				uploadData = "0";
			}else if (resultUpload/1024.0<0.01){
				uploadData = "< 0.01 "+getResources().getString(R.string.mbpsTxt);
			}else{
				uploadData = df.format(resultUpload/1024.0)+" "+getResources().getString(R.string.mbpsTxt);
			}
		}
		
		String pingData = "!";
		if(resultLatency==-1){
			pingData = "!";
		}else if (resultLatency==3001){
			pingData = "> 3000"+" "+getResources().getString(R.string.msTxt);
		}else{
			pingData = String.valueOf(resultLatency)+" "+getResources().getString(R.string.msTxt);
		}
		
		TextView afterTestContinueBtnTxt = (TextView)findViewById(R.id.after_test_continue_btn_txt);
		
		TextView afterTestTechTitleTxt = (TextView)findViewById(R.id.after_test_tech_title_txt);
		TextView afterTestTechTxt = (TextView)findViewById(R.id.after_test_tech_txt);
		TextView afterTestIpTitleTxt = (TextView)findViewById(R.id.after_test_ip_title_txt);
		TextView afterTestIpTxt = (TextView)findViewById(R.id.after_test_ip_txt);
		TextView afterTestIspTitleTxt = (TextView)findViewById(R.id.after_test_isp_title_txt);
		TextView afterTestIspTxt = (TextView)findViewById(R.id.after_test_isp_txt);
		
		// Fonts are applied only if both typefaces loaded. Headers, results and row titles get
		// bold, and the netinfo title and row values get regular. Each view is null-checked, so
		// views the layout lacks are skipped.
		Typeface arial = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
		Typeface arialBold = Typeface.createFromAsset(getAssets(), "fonts/arial-bold.ttf");
		if (arial != null && arialBold != null){
			if (afterTestHeaderTxt != null){
				afterTestHeaderTxt.setTypeface(arialBold);
			}
			
			if (afterTestContinueBtnTxt != null){
				afterTestContinueBtnTxt.setTypeface(arialBold);
			}
			
			if (afterTestPingTxt != null){
				afterTestPingTxt.setTypeface(arialBold);
			}
			if (afterTestDownloadTxt != null){
				afterTestDownloadTxt.setTypeface(arialBold);
			}
			if (afterTestUploadTxt != null){
				afterTestUploadTxt.setTypeface(arialBold);
			}
			
			if (afterTestNetinfoTitleTxt != null){
				afterTestNetinfoTitleTxt.setTypeface(arial);
			}
			
			if (afterTestTechTitleTxt != null){
				afterTestTechTitleTxt.setTypeface(arialBold);
			}
			if (afterTestTechTxt != null){
				afterTestTechTxt.setTypeface(arial);
			}
			
			if (afterTestIpTitleTxt != null){
				afterTestIpTitleTxt.setTypeface(arialBold);
			}
			if (afterTestIpTxt != null){
				afterTestIpTxt.setTypeface(arial);
			}
			
			if (afterTestIspTitleTxt != null){
				afterTestIspTitleTxt.setTypeface(arialBold);
			}
			if (afterTestIspTxt != null){
				afterTestIspTxt.setTypeface(arial);
			}
		}
		
		// Text is set in both themes, but colours are changed only in the new theme. The classic
		// theme keeps the colours from the layout.
		if (afterTestPingTxt != null){
			afterTestPingTxt.setText(pingData);
			if (Main.theme){
				afterTestPingTxt.setTextColor(getResources().getColor(R.color.white_color));
			}
		}
		if (afterTestDownloadTxt != null){
			afterTestDownloadTxt.setText(downloadData);
			if (Main.theme){
				afterTestDownloadTxt.setTextColor(getResources().getColor(R.color.white_color));
			}
		}
		if (afterTestUploadTxt != null){
			afterTestUploadTxt.setText(uploadData);
			if (Main.theme){
				afterTestUploadTxt.setTextColor(getResources().getColor(R.color.white_color));
			}
		}
		
		// The technology, IP and ISP values come straight from the extras and are shown without
		// formatting.
		if (afterTestTechTxt != null){
			afterTestTechTxt.setText(technology);
			if (Main.theme){
				afterTestTechTxt.setTextColor(getResources().getColor(R.color.netinfo_text_color));
			}
		}	
		
		if (afterTestIpTxt != null){
			afterTestIpTxt.setText(ipAddress);
			if (Main.theme){
				afterTestIpTxt.setTextColor(getResources().getColor(R.color.netinfo_text_color));
			}
		}
		if (afterTestIspTxt != null){
			afterTestIspTxt.setText(ispName);
			if (Main.theme){
				afterTestIspTxt.setTextColor(getResources().getColor(R.color.netinfo_text_color));
			}
		}
		
		// The row titles keep their layout text. Only their colour is changed, and only in the new
		// theme.
		if (afterTestTechTitleTxt != null){
			if (Main.theme){
				afterTestTechTitleTxt.setTextColor(getResources().getColor(R.color.netinfo_title_color));
			}
		}
		if (afterTestIpTitleTxt != null){
			if (Main.theme){
				afterTestIpTitleTxt.setTextColor(getResources().getColor(R.color.netinfo_title_color));
			}
		}
		if (afterTestIspTitleTxt != null){
			if (Main.theme){
				afterTestIspTitleTxt.setTextColor(getResources().getColor(R.color.netinfo_title_color));
			}
		}
	}
}
