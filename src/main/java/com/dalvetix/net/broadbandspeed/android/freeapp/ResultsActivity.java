/*
 * Shows the stored speed-test results as a list inside a tab hosted by the Main activity. Each
 * onResume starts an UpdateTask, which reads up to the configured maximum number of rows from the
 * database on a background thread. Back on the UI thread, the task refills the static list sli and
 * attaches a fresh ScoresListAdapter to the list view. A tap or a long press on a row opens a
 * context menu whose actions share, show details, copy to the clipboard or delete. Delete runs
 * another UpdateTask, which removes the row before reloading. The progressDialog field is shared
 * between the task and onPause, which dismisses and nulls it.
 */
package com.dalvetix.net.broadbandspeed.android.freeapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;

public class ResultsActivity extends Activity {

	private DbAdapter dbAdapter;
	/**
	 * Static, so every instance of this activity sees the same list; the adapter built in
	 * onPostExecute holds this same list object, so changes to it show in the list view.
	 */
	private static ArrayList<ScoresListItem> sli = new ArrayList<ScoresListItem>();
	/**
	 * Null until the first UpdateTask finishes; the context menu handlers read row data through it
	 * by the list position from the menu info.
	 */
	private ScoresListAdapter sl_adapter;
	ListView listview;
	/**
	 * Created in onPreExecute and dismissed either by onPostExecute or by onPause, whichever runs
	 * first.
	 */
	Dialog progressDialog;
	
	/**
	 * Inflates the toast layout that matches Main.theme, then shows the text briefly at the bottom
	 * of the screen.
	 */
	private void showToast(CharSequence _text)
	{
		LayoutInflater inflater = getLayoutInflater();
		View layout = null;
		if(Main.theme)
			layout = inflater.inflate(R.layout.custom_toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
		else
			layout = inflater.inflate(R.layout.custom_toast_layout_classic, (ViewGroup) findViewById(R.id.toast_layout_root));		
        TextView toastText = (TextView) layout.findViewById(R.id.toastText);
        toastText.setText(_text);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
	}
	
	/**
	 * The cast holds only while this activity is hosted by Main.
	 */
	public void switchTabInActivity(int _indexTabToSwitchTo) 
    {
		Main parent = (Main) getParent();
		parent.switchTab(_indexTabToSwitchTo);
	}
	
	/**
	 * The share entry is removed when the row's server test ID is zero or negative, because share
	 * builds its link from that ID.
	 */
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenuInfo menuInfo)
    {
    	AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
    	int testID = sl_adapter.getTestID(info.position);    	
    	MenuInflater infl = getMenuInflater();
		infl.inflate(R.menu.list_item_menu, menu);
		if(testID <= 0)
			menu.removeItem(R.id.shareMenuBtn);
		menu.setHeaderTitle(getResources().getString(R.string.wybierzAkcjeTxt));    	
    }
	
	/**
	 * Builds a plain-text ACTION_SEND intent: the subject is _textShare and the body is a link
	 * ending in _id, with "/pl" appended when the language resource equals "pl"; the user picks
	 * the target app from a chooser.
	 */
	public void share(String _textShare, int _id)
    {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	    sharingIntent.setType("text/plain");
	    String presentationTxt = "https://www.results-share.example/fbmobile/" + _id;
	    String language = getResources().getString(R.string.language);
	    if(language.equals("pl"))
	    {
	    	presentationTxt = "https://www.results-share.example/fbmobile/" + _id + "/pl";
	    }
	    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, _textShare);
	    sharingIntent.putExtra(Intent.EXTRA_TEXT, presentationTxt);
	    startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.wybierzAkcjePublikacjiTxt)));
    }
	
    /**
     * Returns true for every item, including ids not handled by any case.
     */
    public boolean onContextItemSelected(MenuItem item)
    {
    	AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
    	switch (item.getItemId())
    	{
	    	case R.id.shareMenuBtn:
	    		share(getResources().getString(R.string.mojeWynikiTxt), sl_adapter.getTestID(info.position));
	    		break;
	        case R.id.moreMenuBtn:
	        	// Details dialog: the HTML report from getMoreRaport is rendered through
	        	// Html.fromHtml, with the row's test-type icon; it closes by its button, by back,
	        	// or by a touch outside.
	        	final Dialog moreDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
	        	moreDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        	if(Main.theme)
	        		moreDialog.setContentView(R.layout.test_results_dialog);
	        	else
	        		moreDialog.setContentView(R.layout.test_results_dialog_classic);
	        	moreDialog.setCancelable(true);
	        	TextView testResultsTitleTxt = (TextView) moreDialog.findViewById(R.id.testResultsTitleTxt);
	        	testResultsTitleTxt.setText(getResources().getString(R.string.szczegoloweInformacjeTxt));
	        	TextView testResultsTxt = (TextView) moreDialog.findViewById(R.id.testResultsTxt);	    
	        	testResultsTxt.setText(Html.fromHtml(sl_adapter.getMoreRaport(info.position)));
	        	ImageView icon = (ImageView) moreDialog.findViewById(R.id.testResultsIcon);
	        	icon.setImageDrawable(sl_adapter.getIcon(info.position));
	        	Button button = (Button) moreDialog.findViewById(R.id.closeResultsDialogBtn);
	        	button.setOnClickListener(new OnClickListener()
	            {
		            public void onClick(View v) 
		            {
		            	moreDialog.dismiss();		                     
		        	}
		        });
	        	moreDialog.setCancelable(true);
	        	moreDialog.setCanceledOnTouchOutside(true);
	        	// Showing a dialog on a finishing activity fails, so the dialog is only shown
	        	// while the activity is still live.
	        	if(!isFinishing())
	        		moreDialog.show();
	        	break;
	        case R.id.deleteMenuBtn:
	        	// Passes the row's local database ID from getID, not the server test ID, so the
	        	// new task deletes that row and then reloads the list.
	        	new UpdateTask(sl_adapter.getID(info.position)).execute();
	        	break;	        
	        case R.id.copyIpMenuBtn:
	        	// Uses the text-only android.text.ClipboardManager, which holds plain strings.
	        	ClipboardManager clipbrdIp = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
	        	clipbrdIp.setText(sl_adapter.getIpRaport(info.position));
	        	showToast(getResources().getString(R.string.ipSkopiowanyTxt));
	        	break;
	        case R.id.copyScoresMenuBtn:
	        	ClipboardManager clipbrdScores = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
	        	clipbrdScores.setText(sl_adapter.getScoreRaport(info.position));
	        	showToast(getResources().getString(R.string.raportSkopiowanyTxt));
	        	break;
    	}    	
    	return true;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
	{
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }
	
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
		// Picks the layout by Main.theme. The header image is loaded from the assets, with the
		// landscape variant when Main.isLandscape is true; if the view is absent or the read
		// fails, the header is left unset.
		super.onCreate(savedInstanceState);		
		if(Main.theme)
			setContentView(R.layout.listlayout);
		else
			setContentView(R.layout.listlayout_classic);
		listview = (ListView)findViewById(R.id.scoresList);
		listview.setSelector(R.drawable.list_selector);
		if(Main.theme)
			listview.setDivider(null);
		ImageView resultsHeader = (ImageView)findViewById(R.id.resultsHeader);
		if(resultsHeader != null)
		{
			try
			{
				if(Main.isLandscape(this))
					resultsHeader.setImageDrawable(ResourceUtils.getAssetImage(getApplicationContext(), "wyniki_header_land.png", true));
				else
					resultsHeader.setImageDrawable(ResourceUtils.getAssetImage(getApplicationContext(), "wyniki_header.png", true));															
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		// Sends one screen view named "results" and then clears the screen name, so later hits
		// from the shared tracker don't carry it.
		Tracker t = ((SpeedTestApp) getApplication()).getTracker(SpeedTestApp.TrackerName.APP_TRACKER);
        t.setScreenName("results");
        t.send(new HitBuilders.AppViewBuilder().build());
        t.setScreenName(null);
	}
    
    @Override
    protected void onResume()
    {    	
    	// Highlights the results button among Main's static menu buttons; the classic theme also
    	// needs its text colours set.
    	if(Main.theme)
    	{
    		Main.startMenuBtn.setBackgroundResource(R.drawable.menu_btn_bg);
    		Main.wynikiMenuBtn.setBackgroundResource(R.drawable.menu_btn_act_bg);
    		Main.ustawieniaMenuBtn.setBackgroundResource(R.drawable.menu_btn_bg);
    	}
    	else
    	{
    		Main.startMenuBtn.setBackgroundResource(R.drawable.menu_btn_bg_classic);
    		Main.wynikiMenuBtn.setBackgroundResource(R.drawable.menu_btn_act_bg_classic);
    		Main.ustawieniaMenuBtn.setBackgroundResource(R.drawable.menu_btn_bg_classic);
    		Main.startMenuBtn.setTextColor(getResources().getColor(R.color.dark_gray_color));
    		Main.wynikiMenuBtn.setTextColor(getResources().getColor(R.color.white_color));
    		Main.ustawieniaMenuBtn.setTextColor(getResources().getColor(R.color.dark_gray_color));
    	}
    	super.onResume();        
        // -1 means nothing is deleted, because doInBackground deletes only when itemToDelete is
        // above -1.
        new UpdateTask(-1).execute();
    }
    
    @Override
    protected void onPause() 
    {
    	if(dbAdapter != null)
		{
    		dbAdapter.close();		
		}
    	// Closes the progress dialog before pausing; the update task closes its own database
    	// adapter. Nulling the dialog makes a later onPostExecute skip its dismiss.
    	if(progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		progressDialog = null;
    	super.onPause();
    }
    
    @Override
    protected void onDestroy()
    {
    	Main.freeDrawables(this);
    	if(dbAdapter != null)
		{
    		dbAdapter.close();
		}
    	super.onDestroy();
    }
    
    @Override
   	public void onBackPressed() 
    {
       	// The last history entry is the current tab and is dropped, then the one before it is read
       	// and dropped too before switching. For example, history [0, 2, 1] leaves [0] and switches
       	// to tab 2. With one entry or none, nothing happens, since super.onBackPressed is never
       	// called.
       	if(Main.tabsHistory != null && Main.tabsHistory.size() > 1)
       	{
       		Main.tabsHistory.remove(Main.tabsHistory.size() - 1);
       		int targetTab = Main.tabsHistory.get(Main.tabsHistory.size() - 1);
       		Main.tabsHistory.remove(Main.tabsHistory.size() - 1);
       		switchTabInActivity(targetTab);
       	}    
   	}
    
	/**
	 * One load of the list, optionally preceded by a delete; each instance runs once through
	 * execute().
	 */
	public class UpdateTask extends AsyncTask<Void, Void, Void>
	{    
		private long itemToDelete;
		/** The rows read in the background, handed to the UI thread in onPostExecute. */
		private final ArrayList<ScoresListItem> items = new ArrayList<ScoresListItem>();
	
		public UpdateTask(long _itemToDelete)
		{
			itemToDelete = _itemToDelete;
		}
	
		@Override
		protected void onPreExecute() 
		{
			// Non-cancelable, so the user can't interact with the list while rows are loading.
			progressDialog = new Dialog(ResultsActivity.this, R.style.Theme_Dialog_Translucent);
        	progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	if(Main.theme)
        		progressDialog.setContentView(R.layout.progress_dialog);
        	else
        		progressDialog.setContentView(R.layout.progress_dialog_classic);
        	progressDialog.setCancelable(false);
        	TextView tv = (TextView) progressDialog.findViewById(R.id.progressDialogTxt);
        	tv.setText(getResources().getString(R.string.ladowanieTxt));
        	if (!ResultsActivity.this.isFinishing())
        	{
        		progressDialog.show();
        	}
		}
	
		@Override
		protected Void doInBackground(Void... params) 
		{
			// The database work runs here, off the UI thread, on an adapter of the task's own that
			// onPause can't close mid-read.
			DbAdapter dbAdapter = new DbAdapter(getApplicationContext());
			dbAdapter.open();		
			if(itemToDelete > -1)
				dbAdapter.deleteData(itemToDelete);
			// Reads the smaller of the configured maximum and the row count: a maximum of 50 with
			// 12 rows reads positions 0 to 11, and with no rows the loop doesn't run. Rows follow
			// the order given by Main.ord and Main.sort, and null entries are skipped, so the list
			// can come out shorter than the count.
			int maxPreferences = SettingsUtils.getMaxItems(getApplicationContext());
			int maxEntries = dbAdapter.count();
			if(maxPreferences > maxEntries) maxPreferences = maxEntries;
			Cursor cur = dbAdapter.getAllEntries(Main.ord, Main.sort);
			for(int i=0;i<maxPreferences;i++)
			{
				ScoresListItem item = dbAdapter.getEntryByPosition(cur,i);
				if(item != null) items.add(item);
			}
			cur.close();
			dbAdapter.close();
			return null;
        }
	
		protected void onPostExecute(Void result) 
		{  
			if(progressDialog != null)
				progressDialog.dismiss();
			// The shared list is refilled on the UI thread just before the new adapter is set, so
			// the list view never lays out changed data under its old adapter. It is emptied first,
			// otherwise each resume would append the same rows again.
			sli.clear();
			sli.addAll(items);
			if(sli.size() >= 0)
			{
				// A new adapter is built on each load with Main.unit as it is at that moment, so a
				// unit change shows on the next resume.
				sl_adapter = new ScoresListAdapter(ResultsActivity.this, R.layout.list_item, sli, Main.unit);
				listview.setAdapter(sl_adapter);
	    		registerForContextMenu(listview);
	    		// A short tap opens the same context menu as a long press.
	    		listview.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() 
	    		{
	    			@Override
	    			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
	    			{
	    				listview.showContextMenuForChild(arg1);
	    			}
	    		}); 
			}
		}
	}
}
