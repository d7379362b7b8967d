/*
 * Runs the game activity under Robolectric and checks what it hands on to other code, mostly by
 * reading the messages ShadowLog captured. It covers which store and analytics name it picks from
 * the manifest's platform metadata, the orientation and focus reports sent to the "Unity" tag,
 * device facts shared with EnvironmentManagerBridge, alerts, sharing and scheduled notifications.
 * Most tests start the activity through start(), drive a bridge or callback, and flush posted work
 * with idle() before reading log lines back with logs(). Static bridge state such as
 * GooglePlayGameServicesBridge.s_instance is cleared by hand when a test starts a second activity.
 */
package com.evtetec.glendale.launchpadframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Looper;

import com.evtetec.glendale.environmentmanager.EnvironmentManagerBridge;
import com.evtetec.glendale.googleplaygameservices.GooglePlayGameServicesBridge;
import com.evtetec.glendale.launchpadframework.iap.DMOIAP_ama;
import com.evtetec.glendale.launchpadframework.iap.DMOIAP_goo;
import com.evtetec.sharehelper.ShareHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchPadFrameworkActivityTest
{
	/**
	 * Keeps only the message text of each entry logged under the tag, in logging order, so tests
	 * can compare whole lines with contains or by position.
	 */
	static List<String> logs(String tag)
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
		{
			messages.add(item.msg);
		}
		return messages;
	}

	/**
	 * Runs everything queued on the main looper; tests call it after work that is posted rather
	 * than done at once (broadcasts, dialogs, alarms), before they look for its results.
	 */
	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * setup() drives create, start and resume, so the returned activity is already running.
	 */
	static LaunchPadFrameworkActivity start()
	{
		return Robolectric.buildActivity(LaunchPadFrameworkActivity.class).setup().get();
	}

	@Test
	public void startPicksStoreAndAnalyticsByPlatformAndForwardsLifecycle()
	{
		// The controller is kept so the same activity can later be paused, stopped and destroyed.
		ActivityController<LaunchPadFrameworkActivity> controller = Robolectric.buildActivity(LaunchPadFrameworkActivity.class).setup();
		// With no platform metadata set, the Google store class is chosen, a Game Services bridge
		// exists and comScore gets the app name below.
		assertTrue(controller.get().getDMOIAPInstance() instanceof DMOIAP_goo);
		assertTrue(logs("comScore").contains("setAppName Checkout Challenge"));
		assertTrue(GooglePlayGameServicesBridge.instance() != null);
		// Tearing the activity down must reach each plug-in: comScore leaves the foreground, ads
		// get their destroy call and the application logs its shutdown line.
		controller.pause().stop().destroy();
		assertTrue(logs("comScore").contains("onExitForeground"));
		assertTrue(logs("Burstly").contains("BurstlyAdWrapper.onDestroyActivity"));
		assertTrue(logs("LaunchPadFrameworkApplication").contains("======================Applicaion shutdown!!"));

		// Cleared so that the assertNull below shows the amazon start created no bridge, instead
		// of finding the one left by the first activity.
		GooglePlayGameServicesBridge.s_instance = null;
		Context app = RuntimeEnvironment.getApplication();
		// Writes the platform value into the package metadata; the next start() then takes the
		// amazon branch for store, analytics name and bridges.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("com.evtetec.glendale.launchpadframework.platform", "amazon");
		LaunchPadFrameworkActivity amazon = start();
		assertTrue(amazon.getDMOIAPInstance() instanceof DMOIAP_ama);
		assertTrue(logs("comScore").contains("setAppName LaunchpadFramework-amazon"));
		assertNull(GooglePlayGameServicesBridge.instance());
		assertTrue(EnvironmentManagerBridge.getIsAmazon() && !EnvironmentManagerBridge.getIsGoogle());
	}

	@Test
	public void phoneIsLockedToPortraitAndTellsUnity()
	{
		LaunchPadFrameworkActivity activity = start();
		// The default qualifiers describe a phone, so portrait is requested and reported at
		// startup without any rotation.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertTrue(logs("Unity").contains("AppController.DeviceOrientationChange(PORTRAIT)"));
	}

	@Test
	@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
	public void tabletReportsItsCurrentOrientation()
	{
		// sw600dp makes isTablet true, so no orientation is forced, and the land qualifier makes
		// the first report LANDSCAPE, checked as the last Unity line.
		LaunchPadFrameworkActivity activity = start();
		assertTrue(activity.isTablet());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
		assertEquals("AppController.DeviceOrientationChange(LANDSCAPE)", logs("Unity").get(logs("Unity").size() - 1));
		// +port changes only the orientation of the current qualifiers; the callback is then
		// invoked by hand with a copy of the updated configuration.
		RuntimeEnvironment.setQualifiers("+port");
		activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
		assertEquals("AppController.DeviceOrientationChange(PORTRAIT)", logs("Unity").get(logs("Unity").size() - 1));
	}

	@Test
	public void focusAndHeadphonesReachUnity()
	{
		LaunchPadFrameworkActivity activity = start();
		activity.onWindowFocusChanged(false);
		activity.onWindowFocusChanged(true);
		// The receiver is registered before the broadcasts are sent; the three plug states are
		// then delivered when idle() runs.
		EnvironmentManagerBridge.listenForHeadphonesConnected();
		// States 1 and 0 become connected true and false; -1 adds no Unity line, as the expected
		// list shows.
		for (int state : new int[] { 1, 0, -1 })
		{
			activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
		}
		idle();
		List<String> unity = logs("Unity");
		// Cuts the list at the first focus line so lines logged during startup, such as the
		// orientation report, stay out of the comparison.
		unity = unity.subList(unity.indexOf("EnvironmentManager.OnFocusChanged(0)"), unity.size());
		assertEquals("[EnvironmentManager.OnFocusChanged(0), EnvironmentManager.OnFocusChanged(1), EnvironmentManager.OnHeadphonesConnected(true), EnvironmentManager.OnHeadphonesConnected(false)]", unity.toString());
	}

	@Test
	public void deviceFactsAgreeBetweenActivityAndBridge()
	{
		LaunchPadFrameworkActivity activity = start();
		assertEquals("en_US", activity.getLocale());
		assertEquals("en_US", EnvironmentManagerBridge.getLocale());
		assertEquals("en", EnvironmentManagerBridge.getDeviceLanguage());
		assertEquals("com.evtetec.glendale.launchpadframework", EnvironmentManagerBridge.getBundleIdentifier());
		assertEquals("1.0", activity.getBundleVersion());
		assertEquals("1.0", EnvironmentManagerBridge.getBundleVersion());
		assertEquals(35, EnvironmentManagerBridge.getAPILevel());
		// 512 available blocks of Robolectric's default 4096-byte StatFs block give 2,097,152
		// bytes, which both methods report as 2 MB.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1024, 512, 512);
		assertEquals(2, activity.getDiskSpaceFreeMegabytes());
		assertEquals(2, EnvironmentManagerBridge.getDiskSpaceFreeMegabytes());
		assertEquals("Google", EnvironmentManagerBridge.getPlatform());
		assertTrue(EnvironmentManagerBridge.getIsGoogle() && !EnvironmentManagerBridge.getIsAmazon());
		// On the default phone configuration, with nothing playing and no headset broadcast, all
		// three are false.
		assertFalse(activity.isTablet() || EnvironmentManagerBridge.getIsMusicPlaying() || EnvironmentManagerBridge.getAreHeadphonesConnected());
	}

	@Test
	public void alertShowsOneOrTwoButtonsAndReportsThePress()
	{
		start();
		// Arguments are title, message and the two button texts; the dialog appears on the main
		// thread, hence idle() before fetching it.
		EnvironmentManagerBridge.showAlert("Title", "Message", "View", "Cancel");
		idle();
		// The negative button reports index 0 to Unity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// An empty second button text leaves only the positive button, which reports index 1.
		EnvironmentManagerBridge.showAlert("Title", "Message", "View", "");
		idle();
		AlertDialog single = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(single.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
		single.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		List<String> unity = logs("Unity");
		assertEquals("[EnvironmentManager.OnAlertViewDismissed(0), EnvironmentManager.OnAlertViewDismissed(1)]", unity.subList(unity.size() - 2, unity.size()).toString());
		// With an empty first button text no new dialog is shown, so the latest dialog is still
		// the single-button one.
		EnvironmentManagerBridge.showAlert("Title", "Message", "", "Cancel");
		idle();
		assertEquals(single, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void shareOpensAChooserForPlainText()
	{
		LaunchPadFrameworkActivity activity = start();
		// Text and link are joined with one space into EXTRA_TEXT of a text/plain intent, which is
		// wrapped in a chooser and started from the running activity.
		ShareHelper.GetInstance().Share("Subject", "Play with me", "http://localhost/game", "Share via");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Play with me http://localhost/game", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void scheduledNotificationFiresOnceAndCancelRemovesIt()
	{
		LaunchPadFrameworkActivity activity = start();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		// A second schedule replaces the first, leaving one alarm.
		activity.scheduleLocalNotificationForCarrots(60, "Carrots are ready", "Come back");
		activity.scheduleLocalNotificationForCarrots(120, "Carrots are ready", "Come back");
		assertEquals(1, alarms.getScheduledAlarms().size());
		// Firing the alarm and idling posts notification id 0 with the given title and text, the
		// app_icon drawable and a tap intent for this activity, and shows the title as a toast.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();
		Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("Carrots are ready", shadowOf(notification).getContentTitle());
		assertEquals("Come back", shadowOf(notification).getContentText());
		assertEquals(activity.getResources().getIdentifier("app_icon", "drawable", activity.getPackageName()), notification.icon);
		assertEquals(LaunchPadFrameworkActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("Carrots are ready", ShadowToast.getTextOfLatestToast());

		// Cancelling right after a fresh schedule leaves no alarm.
		activity.scheduleLocalNotificationForCarrots(60, "Carrots are ready", "Come back");
		activity.cancelLocalNotificationForCarrots();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
