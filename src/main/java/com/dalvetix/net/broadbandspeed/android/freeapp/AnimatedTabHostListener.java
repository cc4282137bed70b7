package com.dalvetix.net.broadbandspeed.android.freeapp;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;

/**
 * Slides the content of the new tab in from the side its tab lies on, when Main.tweenAnimations
 * is on. Otherwise a tab change is not animated.
 */
public class AnimatedTabHostListener implements OnTabChangeListener {
	private static final int ANIMATION_TIME = 250;
	private TabHost tabHost;
	private int currentTab;

	public AnimatedTabHostListener(Context context, TabHost tabHost) {
		this.tabHost = tabHost;
		this.currentTab = tabHost.getCurrentTab();
	}

	@Override
	public void onTabChanged(String tabId) {
		int newTab = tabHost.getCurrentTab();
		if (Main.tweenAnimations && newTab != currentTab) {
			// A tab to the right comes in from the right edge, a tab to the left from the left edge.
			float fromX = newTab > currentTab ? 1.0f : -1.0f;
			Animation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			slideIn.setDuration(ANIMATION_TIME);
			tabHost.getCurrentView().startAnimation(slideIn);
		}
		currentTab = newTab;
	}
}
