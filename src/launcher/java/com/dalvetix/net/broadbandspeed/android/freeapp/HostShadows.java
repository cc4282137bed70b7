package com.dalvetix.net.broadbandspeed.android.freeapp;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ComponentCaller;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Host set-up for Robolectric, named in robolectric.properties. Robolectric's own shadows replace
 * TabActivity's tab host with a fake that starts no tab activity, and its ActivityThread can't
 * launch embedded activities. The pass-through shadows below let the framework's TabActivity and
 * TabHost run, and HostLocalActivityManager launches each tab's activity inside Main through
 * Robolectric's activity controller, in one-activity-at-a-time mode as TabActivity uses it.
 */
public class HostShadows {

	/** Puts the device on a connected network of this type, as Android reports it. */
	public static void connect(int type, int subtype, String typeName, String subtypeName) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, true);
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		ReflectionHelpers.setField(info, "mSubtypeName", subtypeName);
		Context context = RuntimeEnvironment.getApplication();
		Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/** Runs the main looper while the app's threads work, until done or the time is up. */
	public static boolean runUntil(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * The next of the app's own activities that the app asked to start, once it has asked. Intents
	 * for other apps (share, browser) are passed over: the host runs none of them.
	 */
	public static ShadowActivity.IntentForResult awaitStarted(Activity main, long millis) {
		ShadowActivity shadow = Shadows.shadowOf(main);
		ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
		runUntil(() -> {
			while (found[0] == null && shadow.peekNextStartedActivityForResult() != null) {
				ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
				if (next.intent.getComponent() != null)
					found[0] = next;
			}
			return found[0] != null;
		}, millis);
		return found[0];
	}

	/**
	 * Hands an activity's result to the tab activity that asked for it, as Android routes it
	 * through the tab host (Robolectric records no requesting tab).
	 */
	public static void deliverResult(Activity tab, int requestCode, Activity finished) {
		ShadowActivity shadow = Shadows.shadowOf(finished);
		ReflectionHelpers.callInstanceMethod(Activity.class, tab.getParent(), "dispatchActivityResult",
				ClassParameter.from(String.class, ReflectionHelpers.getField(tab, "mEmbeddedID")),
				ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, shadow.getResultCode()),
				ClassParameter.from(Intent.class, shadow.getResultIntent()), ClassParameter.from(ComponentCaller.class, null),
				ClassParameter.from(String.class, "result"));
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class HostLocalActivityManager {
		@RealObject
		private LocalActivityManager realManager;
		private final Map<String, ActivityController<? extends Activity>> activities = new LinkedHashMap<String, ActivityController<? extends Activity>>();
		private String currentId;
		private boolean parentResumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> controller = activities.get(id);
			if (controller == null) {
				Class<? extends Activity> activityClass;
				try {
					activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				} catch (ClassNotFoundException e) {
					throw new IllegalArgumentException(e);
				}
				controller = Robolectric.buildActivity(activityClass, intent).create();
				Activity parent = ReflectionHelpers.getField(realManager, "mParent");
				ReflectionHelpers.setField(Activity.class, controller.get(), "mParent", parent);
				Shadows.shadowOf(controller.get()).setParent(parent);
				ReflectionHelpers.setField(Activity.class, controller.get(), "mEmbeddedID", id);
				controller.start().postCreate(null);
				activities.put(id, controller);
			}
			if (!id.equals(currentId)) {
				if (currentId != null && parentResumed)
					activities.get(currentId).pause();
				currentId = id;
				if (parentResumed)
					controller.resume();
			}
			return controller.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return currentId == null ? null : activities.get(currentId).get();
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> controller = activities.get(id);
			return controller == null ? null : controller.get();
		}

		@Implementation
		protected void dispatchCreate(Bundle state) {
		}

		@Implementation
		protected Bundle saveInstanceState() {
			return null;
		}

		@Implementation
		protected void dispatchResume() {
			parentResumed = true;
			if (currentId != null)
				activities.get(currentId).resume();
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			parentResumed = false;
			if (currentId != null)
				activities.get(currentId).pause();
		}

		@Implementation
		protected void dispatchStop() {
			for (ActivityController<? extends Activity> controller : activities.values())
				controller.stop();
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (ActivityController<? extends Activity> controller : activities.values())
				controller.destroy();
			activities.clear();
			currentId = null;
		}
	}
}
