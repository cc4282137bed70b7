package com.dalvetix.net.broadbandspeed.android.freeapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Test
	public void startsWithThreeTabs() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, main.getTabHost().getTabWidget().getTabCount());
		assertTrue(main.getCurrentActivity() instanceof MainActivity);
	}
}
