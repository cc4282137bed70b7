/*
 * Provides an integer preference edited through a slider in a custom dialog. The XML attributes
 * fix the minimum, maximum and default when the preference is built. showDialog replaces the
 * framework dialog with a themed one whose slider starts at the persisted value. onProgressChanged
 * tracks the slider in mCurrentValue, and the Save button passes a positive result to
 * onDialogClosed, which persists it. getSummary then formats the persisted value into the summary
 * text.
 */
package com.dalvetix.net.broadbandspeed.android.freeapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;

public final class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener{

	/**
	 * Minimum and maximum are read from the app's own attribute namespace, while the default is
	 * read from the standard Android namespace, so the XML must put each attribute under the
	 * matching prefix.
	 */
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	private static final String PREFERENCE_NS = "http://schemas.android.com/apk/res/com.dalvetix.net.broadbandspeed.android.freeapp";
	private static final String ATTR_MIN_VALUE = "minValue";

	private static final String ATTR_MAX_VALUE = "maxValue";
	private static final String ATTR_DEFAULT_VALUE = "defaultValue";

	/**
	 * Fallbacks used when an attribute is absent, giving a range of 0 to 100 with a starting value
	 * of 50.
	 */
	private static final int DEFAULT_CURRENT_VALUE = 50;
	private static final int DEFAULT_MAX_VALUE = 100;
	private static final int DEFAULT_MIN_VALUE = 0;

	private SeekBar mSeekBar;
	private TextView mValueText;

	/**
	 * The live slider value, changed on every slider move. It is written to storage only when Save
	 * is pressed.
	 */
	private int mCurrentValue;
	private final int mMinValue;
	private final int mMaxValue;
	private final int mDefaultValue;
	
	private CharSequence mDialogTitle;

	/**
	 * attrs is read directly, so it must be non-null. Nothing checks that min is at most max or
	 * that the default falls within that range.
	 */
	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context,attrs);
		mMinValue = attrs.getAttributeIntValue(PREFERENCE_NS, ATTR_MIN_VALUE, DEFAULT_MIN_VALUE);
		mMaxValue = attrs.getAttributeIntValue(PREFERENCE_NS, ATTR_MAX_VALUE, DEFAULT_MAX_VALUE);
		mDefaultValue = attrs.getAttributeIntValue(ANDROID_NS, ATTR_DEFAULT_VALUE, DEFAULT_CURRENT_VALUE);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
	}

	@Override
	protected void showDialog(Bundle state) {
		// The base call runs first so getDialog() returns the framework's dialog. That dialog is
		// dismissed at once, and a custom Dialog is shown in its place.
		super.showDialog(state);
		
		getDialog().dismiss();
		
		Context context = getContext();
		final Dialog dialog = new Dialog(getContext(), R.style.Theme_Dialog_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        
        View view = null;
        
        // Main.theme chooses between a themed layout with an asset background and the classic
        // layout. If the image fails to load, the error is printed and the dialog still opens
        // without the background.
        if(Main.theme){
        	view = LayoutInflater.from(context).inflate(R.layout.dialog_slider, null);
        	
        	try {
        		Drawable background = ResourceUtils.getAssetImage(getContext(), "slider_bg.png", false);
				view.setBackgroundDrawable(background);
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        else{
        	view = LayoutInflater.from(context).inflate(R.layout.dialog_slider_classic, null);
        }

		// The slider starts from the persisted value, or from mDefaultValue if nothing is stored,
		// never from an unsaved value left by an earlier opening.
		mCurrentValue = this.getPersistedInt(mDefaultValue);

		((TextView) view.findViewById(R.id.min_value)).setText(Integer.toString(mMinValue));		
		((TextView) view.findViewById(R.id.max_value)).setText(Integer.toString(mMaxValue));	
		
		// Falls back to the preference's own title when no dialog title is set.
		mDialogTitle = getDialogTitle();
		if(mDialogTitle == null)
			mDialogTitle = getTitle();
		
		TextView sliderTitleTxt = (TextView) view.findViewById(R.id.sliderTitleTxt);
		sliderTitleTxt.setText(mDialogTitle);  

		Button cancelBtn = (Button) view.findViewById(R.id.cancelDialogSliderBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onDialogClosed(false);							
			}
		});
		
		Button saveBtn = (Button) view.findViewById(R.id.saveDialogSliderBtn);
		saveBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onDialogClosed(true);
			}
		});

		mSeekBar = (SeekBar) view.findViewById(R.id.seek_bar);
		// The seek bar counts offsets from the minimum. With min 10 and max 60 its range is 0..50,
		// and a stored 35 becomes progress 25.
		mSeekBar.setMax(mMaxValue - mMinValue);
		mSeekBar.setProgress(mCurrentValue - mMinValue);
		mSeekBar.setOnSeekBarChangeListener(this);

		mValueText = (TextView) view.findViewById(R.id.current_value);
		mValueText.setText(Integer.toString(mCurrentValue));
		
		dialog.setContentView(view);
		// Called by hand so the base class binds against the custom view rather than the dismissed
		// stock dialog.
		this.onBindDialogView(view);
		
		// Restores the dialog state saved across a configuration change, when there is one.
		if (state != null) {                
			dialog.onRestoreInstanceState(state);
        }

        dialog.setOnDismissListener(this);
        
        
        Resources r = getContext().getResources();
        // The fixed size of 264 by 207 density-independent units is converted to pixels. At
        // density 2.0 this gives 528 by 414, and the int cast drops any fraction.
        float px = 264 * (r.getDisplayMetrics().density);
		float py = 207 * (r.getDisplayMetrics().density);
		dialog.getWindow().setLayout((int)px, (int)py);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		dialog.show();
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		 
		if (positiveResult) {
			if (shouldPersist())
				persistInt(mCurrentValue);
 
			notifyChanged();
		}
	}
	
	@Override
	public CharSequence getSummary() {
		// The summary text serves as a format string for the persisted int. For example, "%d s"
		// with 15 gives "15 s". Text with no placeholder comes back unchanged, and a missing
		// summary yields an empty string.
		CharSequence summaryTemp = super.getSummary();
		String summary = "";
		if(summaryTemp != null)
			summary = summaryTemp.toString();
		
		int value = this.getPersistedInt(mDefaultValue);
		
		return String.format(summary, value);
	}

	/**
	 * May differ from the stored value when the slider moved but Save was not pressed. It is 0
	 * until the dialog has opened once.
	 */
	public int getValue(){
		return this.mCurrentValue;
	}

	@Override
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
		// Converts progress back to a value, so progress 25 with min 10 gives 35. mValueText is
		// set in showDialog before this listener is attached.
		mCurrentValue = mMinValue + value;
		mValueText.setText(Integer.toString(mCurrentValue));          
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {

	}
}
