/*
 * Turns ScoresListItem rows into list rows for ResultsActivity and builds the text that activity
 * copies, shares and shows in its details dialog. getView fills a recycled or freshly inflated row
 * with the test time, speeds, ping and a test-type icon. The report methods format the same values
 * as plain text or as HTML. The items field is the same list object given to the ArrayAdapter
 * constructor, so lookups by position here and in the superclass refer to the same rows.
 */
package com.dalvetix.net.broadbandspeed.android.freeapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class ScoresListAdapter extends ArrayAdapter<ScoresListItem> 
{
	
	private ArrayList<ScoresListItem> items;
	/**
	 * 0 prints speeds as stored with the kbps strings, and 1 divides them by 1024 and uses the
	 * mbps strings. Any other value leaves the speed line unset in getView and makes both reports
	 * return the brakDanychTxt string.
	 */
	private long unit;
	Context ctx;
	
	public ScoresListAdapter(Context context, int textViewResourceId, ArrayList<ScoresListItem> items, long _unit) 
	{
		super(context, textViewResourceId, items);
		this.items = items;
		this.unit = _unit;
		this.ctx = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		// Inflates only when there is no view to recycle; every field below is set again, so a
		// recycled row shows the item at this position.
		if (v == null)
		{
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(Main.theme)
				v = vi.inflate(R.layout.list_item, null);
			else
				v = vi.inflate(R.layout.list_item_classic, null);
		}
		// A position beyond items returns the view as inflated or recycled, without filling it.
		if(items.size() > position)
		{
			ScoresListItem o = items.get(position);
			if (o != null)
			{
				TextView tt = (TextView) v.findViewById(R.id.toptext);
				TextView bt = (TextView) v.findViewById(R.id.bottomtext);				
				ImageView iv = (ImageView) v.findViewById(R.id.icon);				
				if(Main.theme)
				{
					// In the themed layout rows alternate by parity: position 0 gets results_row,
					// position 1 results_row_alternate, and so on.
					if(position % 2 == 0)
						v.setBackgroundResource(R.drawable.results_row);
					else
						v.setBackgroundResource(R.drawable.results_row_alternate);
				}				
				// The colour goes into the font tags that wrap each value in the HTML below.
				String infoColor = null;
				if(Main.theme)
					infoColor = "#25A3CB";
				else
					infoColor = "#FFFFFF";
				if (tt != null)
				{
					tt.setTextScaleX(1.1f);
					tt.setText(Html.fromHtml(ctx.getString(R.string.dataTxt) + ": <font color='" + infoColor + "'>" + o.getTime() + "</font>"));
				}
				if (bt != null)
				{
					// "#.##" with '.' as the separator prints at most two fraction digits, drops
					// trailing zeros and ignores the locale's separator. In unit 1, 1500 gives
					// 1500/1024.0 = 1.46484375, shown as "1.46", and 5120 gives 5.0, shown as "5".
					DecimalFormat df = new DecimalFormat("#.##");
					DecimalFormatSymbols dfs = new DecimalFormatSymbols();
					dfs.setDecimalSeparator('.');
					df.setDecimalFormatSymbols(dfs);					
					if(unit == 0)
					{
						bt.setText(Html.fromHtml("<b>" + ctx.getString(R.string.downloadTxt) + ": </b><font color='" + infoColor + "'>" + df.format(o.getDownloadSpeed()) +
						" " + ctx.getResources().getString(R.string.kbpsTxt) + "</font><b> | " + ctx.getString(R.string.uploadTxt) + ": </b><font color='" + infoColor + "'>" + df.format(o.getUploadSpeed()) + 
						" " + ctx.getResources().getString(R.string.kbpsTxt) + "</font><b> | " + ctx.getString(R.string.pingTxt) + ": </b><font color='" + infoColor + "'>" + o.getLatencyString() + " " +
						ctx.getResources().getString(R.string.msTxt) + "</font>"));						
					}
					else if(unit == 1)
					{
						bt.setText(Html.fromHtml("<b>" + ctx.getString(R.string.downloadTxt) + ": </b><font color='" + infoColor + "'>" + df.format(o.getDownloadSpeed()/1024.0) +
						" " + ctx.getResources().getString(R.string.mbpsTxt) + "</font><b> | " + ctx.getString(R.string.uploadTxt) + ": </b><font color='" + infoColor + "'>" + df.format(o.getUploadSpeed()/1024.0) + 
						" " + ctx.getResources().getString(R.string.mbpsTxt) + "</font><b> | " + ctx.getString(R.string.pingTxt) + ": </b><font color='" + infoColor + "'>" + o.getLatencyString() + " " +
						ctx.getResources().getString(R.string.msTxt) + "</font>"));
					}				
				}
				if(iv != null)
				{
					// Types 0 to 3 map to blank, wifi, mobile_fast and mobile; any other type
					// leaves the image view's drawable as it was.
					if(o.getTestType() == 0)
					{
						iv.setImageDrawable(getContext().getResources().getDrawable(R.drawable.blank));  
					}
					if(o.getTestType() == 1)
					{
						iv.setImageDrawable(getContext().getResources().getDrawable(R.drawable.wifi));  
					}
					if(o.getTestType() == 2)
					{
						iv.setImageDrawable(getContext().getResources().getDrawable(R.drawable.mobile_fast));
					}
					if(o.getTestType() == 3)
					{
						iv.setImageDrawable(getContext().getResources().getDrawable(R.drawable.mobile));
					}
				}
			}
		}
		return v;
	}
	
	/**
	 * Empties the list passed to the constructor (in ResultsActivity, the static sli) and tells
	 * the list view to redraw.
	 */
	public void clear()
	{
	    items.clear();
	    notifyDataSetChanged();
	}
	 
	/**
	 * The same content as the row's bottom line, as plain text for the clipboard. index must be in
	 * range, because items.get throws otherwise.
	 */
	public String getScoreRaport(int index)
	{
		String data = ctx.getString(R.string.brakDanychTxt);
		DecimalFormat df = new DecimalFormat("#.##");
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(dfs);
		if(unit == 0)
		{
			data = ctx.getString(R.string.downloadTxt) + ": " + df.format(items.get(index).getDownloadSpeed()) + " " +
					ctx.getResources().getString(R.string.kbpsTxt) +
					" | " + ctx.getString(R.string.uploadTxt) + ": " + df.format(items.get(index).getUploadSpeed()) 
					+ " " + ctx.getResources().getString(R.string.kbpsTxt) +
					" | " + ctx.getString(R.string.pingTxt) + ": " + items.get(index).getLatencyString() + " " + 
					ctx.getResources().getString(R.string.msTxt);
		}
		else if(unit == 1)
		{
			data = ctx.getString(R.string.downloadTxt) + ": " + df.format(items.get(index).getDownloadSpeed()/1024.0) + " " +
					ctx.getResources().getString(R.string.mbpsTxt) +
					" | " + ctx.getString(R.string.uploadTxt) + ": " + df.format(items.get(index).getUploadSpeed()/1024.0) +
					" " + ctx.getResources().getString(R.string.mbpsTxt) +
					" | " + ctx.getString(R.string.pingTxt) + ": " + items.get(index).getLatencyString() + " " + 
					ctx.getResources().getString(R.string.msTxt);
		}		
		return data;
	}
	
	public String getIpRaport(int index)
	{
		return items.get(index).getIp();
	}
	
	/**
	 * The server-side test ID; ResultsActivity hides sharing when it is zero or below.
	 */
	public int getTestID(int index)
    {
		return items.get(index).getIDServer();
    }
	
	/**
	 * The local database row ID used for deletion, or 0 when the entry at index is null.
	 */
	public int getID(int index)
	{
		int data = 0;
		if(items.get(index) != null)
			data = items.get(index).getID();
		return data;
	}

	
    /**
     * Uses the same mapping as getView, but starts from blank so that an unknown test type still
     * yields an icon.
     */
    public Drawable getIcon(int index)
    {
    	Drawable icon = getContext().getResources().getDrawable(R.drawable.blank);  
		if(items.get(index).getTestType() == 1)
		{
			icon = getContext().getResources().getDrawable(R.drawable.wifi);  
		}
		if(items.get(index).getTestType() == 2)
		{
			icon = getContext().getResources().getDrawable(R.drawable.mobile_fast);
		}
		if(items.get(index).getTestType() == 3)
		{
			icon = getContext().getResources().getDrawable(R.drawable.mobile);
		}
		return icon;
    }
    
	
	/**
	 * HTML for the details dialog, one labelled value per line joined by <br>. Download and upload
	 * times carry a "[s]" suffix, and connection counts are printed as stored.
	 */
	public String getMoreRaport(int index)
	{
		String data = ctx.getString(R.string.brakDanychTxt);
		DecimalFormat df = new DecimalFormat("#.##");
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(dfs);
		if(unit == 0)
		{				
			data = "<b>" + ctx.getString(R.string.downloadTxt) + ":</b> " + df.format(items.get(index).getDownloadSpeed()) + " " +	ctx.getResources().getString(R.string.kbpsTxt) +
					"<br><b>" + ctx.getString(R.string.uploadTxt) + ":</b> " + df.format(items.get(index).getUploadSpeed()) + " " + ctx.getResources().getString(R.string.kbpsTxt) +
					"<br><b>" + ctx.getString(R.string.pingTxt) + ":</b> " + items.get(index).getLatencyString() + " " + ctx.getResources().getString(R.string.msTxt) +
					"<br><b>" + ctx.getString(R.string.dataTxt) + ":</b> " + items.get(index).getTime() +
					"<br><b>" + ctx.getString(R.string.ipTxt) + ":</b> " + items.get(index).getIp() +
					"<br><b>" + ctx.getString(R.string.downloadTimeInfoTxt) + ":</b> " + items.get(index).getDownloadTime() + " [s] " +
					"<br><b>" + ctx.getString(R.string.downloadConnectionsInfoTxt) + ":</b> " + items.get(index).getDownloadConnections() +
					"<br><b>" + ctx.getString(R.string.uploadTimeInfoTxt) + ":</b> " + items.get(index).getUploadTime() + " [s] " +
					"<br><b>" + ctx.getString(R.string.uploadConnectionsInfoTxt) + ":</b> " + items.get(index).getUploadConnections() +
					"<br><b>" + ctx.getString(R.string.latencyInfoTxt) + ":</b> " + items.get(index).getLatencyTime();
		}
		else if(unit == 1)
		{
			data = "<b>" + ctx.getString(R.string.downloadTxt) + ":</b> " + df.format(items.get(index).getDownloadSpeed()/1024.0) + " " +	ctx.getResources().getString(R.string.mbpsTxt) +
					"<br><b>" + ctx.getString(R.string.uploadTxt) + ":</b> " + df.format(items.get(index).getUploadSpeed()/1024.0) + " " + ctx.getResources().getString(R.string.mbpsTxt) +
					"<br><b>" + ctx.getString(R.string.pingTxt) + ":</b> " + items.get(index).getLatencyString() + " " + ctx.getResources().getString(R.string.msTxt) +
					"<br><b>" + ctx.getString(R.string.dataTxt) + ":</b> " + items.get(index).getTime() +
					"<br><b>" + ctx.getString(R.string.ipTxt) + ":</b> " + items.get(index).getIp() +
					"<br><b>" + ctx.getString(R.string.downloadTimeInfoTxt) + ":</b> " + items.get(index).getDownloadTime() + " [s] " +
					"<br><b>" + ctx.getString(R.string.downloadConnectionsInfoTxt) + ":</b> " + items.get(index).getDownloadConnections() +
					"<br><b>" + ctx.getString(R.string.uploadTimeInfoTxt) + ":</b> " + items.get(index).getUploadTime() + " [s] " +
					"<br><b>" + ctx.getString(R.string.uploadConnectionsInfoTxt) + ":</b> " + items.get(index).getUploadConnections() +
					"<br><b>" + ctx.getString(R.string.latencyInfoTxt) + ":</b> " + items.get(index).getLatencyTime();
		}		
		return data;
	}
	
	public void onItemClick(ArrayAdapter<ScoresListItem> adaptview, View clickedview, int position, long id) 
    {
	     clickedview.setSelected(true);
    }
}
