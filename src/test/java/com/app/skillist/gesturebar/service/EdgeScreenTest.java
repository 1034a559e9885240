/*
 * Binds GestureAccessibilityService through TestHost, calls performAction with 60 for the left
 * screen or 61 for the right, and builds the EdgeScreenService subclass that was asked for from
 * its start intent, as Android would. Taps on app and contact slots are followed to the intents
 * they start, and SelectApplicationActivity is run through its pick flow to check that the same
 * screen is started again showing the chosen app. Swipes switch between the app and contact lists,
 * and the choice is kept in EDGE_SCREEN_STATE_KEY for the next opening. Each close is checked by
 * idling the main looper, confirming stopSelf, destroying the service and confirming its view left
 * the window manager.
 */
package com.app.skillist.gesturebar.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.activity.SelectApplicationActivity;
import com.app.skillist.gesturebar.activity.SelectContactActivity;
import com.app.skillist.gesturebar.etc.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;

// The edge screens, from action 60/61 of the bound service to the launched app or the call.
@RunWith(RobolectricTestRunner.class)
public class EdgeScreenTest {

    /**
     * The gesture key passed with every performAction call: the bottom bar's swipe up.
     */
    static final String KEY = AppConstants.PREFIX_BOTTOM + AppConstants.GESTURE_SWIPE_UP;
    /**
     * Resolvable only after pick() installs it; the first test deletes it again.
     */
    static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.NotesActivity");

    final TestHost host = new TestHost();
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted for every test, before the service binds.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS);
        prefs = app.getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Robolectric's own animation runner casts the parent of a window's root view (a ViewRootImpl) to View;
        // the edge screen animates its root view, so let Android's View run the animations as on a device.
        ShadowView.setUseRealViewAnimations(true);
    }

    @After
    public void tearDown() {
        host.unbind();
        // The flag is static Robolectric state, so it is reset for the other test classes in the
        // same run.
        ShadowView.setUseRealViewAnimations(false);
    }

    // The edge screen service that was just asked for, run as Android runs it.
    <T extends EdgeScreenService> ServiceController<T> started(Class<T> type) {
        // Consumes one queued start, so each started() call needs its own start request; with
        // nothing queued, intent is null and the next line throws.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // create, then startCommand with flags 0 and start id 1, the order Android uses for a
        // first start.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(WindowManager.class));
        return wm.getViews();
    }

    // The screen hides, stops itself, and Android then destroys it.
    void assertClosed(ServiceController<? extends EdgeScreenService> edge) {
        // A second of main-looper time lets the posted hide and stop run before the checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(shadowOf(edge.get()).isStoppedBySelf());
        // In Robolectric, stopSelf only records the stop, so the test destroys the service itself;
        // the view's removal is checked only after onDestroy.
        edge.destroy();
        assertFalse(windows().contains(edge.get().view));
    }

    static String text(View slot) {
        return ((TextView) slot).getText().toString();
    }

    // A service can only start an activity in a new task.
    static void assertNewTask(Intent intent) {
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    // SelectApplicationActivity started from the slot's intent; the picker answers with `picked`.
    void pick(Intent fromSlot, ComponentName picked) {
        // A package with one activity labelled "Notes" is installed so that the package manager
        // can resolve the picked component and its label, which the slot then shows.
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = picked.getPackageName();
        activity.name = picked.getClassName();
        activity.nonLocalizedLabel = "Notes";
        activity.applicationInfo = new ApplicationInfo();
        activity.applicationInfo.packageName = picked.getPackageName();
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = picked.getPackageName();
        pkg.applicationInfo = activity.applicationInfo;
        pkg.activities = new ActivityInfo[]{activity};
        shadowOf(app.getPackageManager()).installPackage(pkg);
        shadowOf(app).clearNextStartedActivities(); // the slot's start, already read

        ActivityController<SelectApplicationActivity> controller = Robolectric.buildActivity(SelectApplicationActivity.class, fromSlot).setup();
        SelectApplicationActivity select = controller.get();
        ShadowActivity.IntentForResult asked = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK_ACTIVITY, asked.intent.getAction());
        controller.pause().stop().restart(); // the picker covered it: Android starts it again before the result
        // After the restart it must not open the picker a second time.
        assertNull(shadowOf(select).getNextStartedActivityForResult());
        assertEquals(1, ShadowDialog.getShownDialogs().size()); // one loading dialog
        // Answers the same request intent with ACTION_MAIN and the picked component.
        shadowOf(select).receiveResult(asked.intent, Activity.RESULT_OK, new Intent(Intent.ACTION_MAIN).setComponent(picked));
        assertTrue(select.isFinishing());
        shadowOf(app).clearNextStartedActivities(); // the picker
    }

    @Test
    public void emptyAppSlotPicksAnAppThatTheRestartedScreenLaunches() {
        GestureAccessibilityService service = host.bind();
        // Action 60 starts EdgeScreenLeftService; the right-screen test uses 61 for
        // EdgeScreenRightService.
        service.performAction(60, null, KEY);
        ServiceController<EdgeScreenLeftService> edge = started(EdgeScreenLeftService.class);
        EdgeScreenLeftService screen = edge.get();
        assertTrue(windows().contains(screen.view));
        assertEquals(View.VISIBLE, screen.appsLayout.getVisibility());
        assertEquals(View.GONE, screen.contactsLayout.getVisibility());
        // Five app slots; an empty slot shows "+".
        assertEquals(5, screen.appsLayout.getChildCount());
        assertEquals("+", text(screen.appsLayout.getChildAt(1)));

        // Slot index 1 asks for "Edge App 2": numbering is index + 1, as slot 0 gives "Edge App 1"
        // in the right-screen test.
        screen.appsLayout.getChildAt(1).performClick();
        Intent select = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectApplicationActivity.class.getName(), select.getComponent().getClassName());
        assertEquals("Edge App 2", select.getStringExtra("applicationNum"));
        assertEquals("left", select.getStringExtra("where"));
        assertNewTask(select);
        assertClosed(edge);

        pick(select, NOTES);
        // No new performAction here: this consumes the start that followed the pick.
        edge = started(EdgeScreenLeftService.class);
        // Only slot 1 was filled; slot 0 still shows "+".
        assertEquals("+", text(edge.get().appsLayout.getChildAt(0)));
        View slot = edge.get().appsLayout.getChildAt(1);
        assertEquals("Notes", text(slot));
        slot.performClick();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
        assertEquals(NOTES, launch.getComponent());
        assertClosed(edge);

        // the app was uninstalled since: its slot asks for an app again
        shadowOf(app.getPackageManager()).deletePackage(NOTES.getPackageName());
        // With activity checks on, starting a component that no longer resolves throws, as on a
        // device; the slot then asks for "Edge App 2" again instead of launching.
        shadowOf(app).checkActivities(true);
        service.performAction(60, null, KEY);
        edge = started(EdgeScreenLeftService.class);
        edge.get().appsLayout.getChildAt(1).performClick();
        assertEquals("Edge App 2", shadowOf(app).getNextStartedActivity().getStringExtra("applicationNum"));
        assertClosed(edge);
    }

    @Test
    public void swipeSwitchesToContactsKeptForNextTimeAndAFilledContactIsCalled() {
        // Contact slot 3 is seeded under its "Edge Contact 3" keys: ShortName is the slot's text
        // and PhoneNumber is the number that gets dialled.
        prefs.edit().putString("Edge Contact 3 ShortName", "A").putString("Edge Contact 3 Name", "Anna")
                .putString("Edge Contact 3 PhoneNumber", "5551234").commit();
        GestureAccessibilityService service = host.bind();
        service.performAction(60, null, KEY);
        ServiceController<EdgeScreenLeftService> edge = started(EdgeScreenLeftService.class);
        EdgeScreenLeftService screen = edge.get();

        // A drag from (20, 300) 300 px to the right on the root view switches to contacts.
        TestHost.swipe(screen.view, 20, 300, 300, 0);
        assertEquals(View.GONE, screen.appsLayout.getVisibility());
        assertEquals(View.VISIBLE, screen.contactsLayout.getVisibility());
        assertEquals("contacts", prefs.getString(AppConstants.EDGE_SCREEN_STATE_KEY, null));
        assertEquals(app.getString(R.string.edge_contacts), screen.modeText.getText().toString());
        // Switching lists leaves the screen open.
        assertFalse(shadowOf(screen).isStoppedBySelf());

        // The back key on the root view closes the screen.
        screen.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertClosed(edge);

        service.performAction(60, null, KEY);
        edge = started(EdgeScreenLeftService.class);
        // The saved "contacts" state makes the next opening start on the contact list.
        assertEquals(View.VISIBLE, edge.get().contactsLayout.getVisibility());
        assertEquals(View.GONE, edge.get().appsLayout.getVisibility());
        // Index 2 is "Edge Contact 3", the slot seeded above.
        View slot = edge.get().contactsLayout.getChildAt(2);
        assertEquals("A", text(slot));
        slot.performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5551234", call.getDataString());
        assertClosed(edge);

        service.performAction(60, null, KEY);
        edge = started(EdgeScreenLeftService.class);
        // Slot 0 is empty, so its tap starts contact selection for "Edge Contact 1" instead of a
        // call.
        edge.get().contactsLayout.getChildAt(0).performClick();
        Intent contact = shadowOf(app).getNextStartedActivity();
        assertEquals("Edge Contact 1", contact.getStringExtra("contactNum"));
        assertNewTask(contact);
        assertClosed(edge);
    }

    @Test
    public void rightScreenRestartsItselfAfterThePickAndSwitchesOnASwipeLeftFromASlot() {
        host.bind().performAction(61, null, KEY);
        ServiceController<EdgeScreenRightService> edge = started(EdgeScreenRightService.class);
        edge.get().appsLayout.getChildAt(0).performClick();
        Intent select = shadowOf(app).getNextStartedActivity();
        assertEquals("Edge App 1", select.getStringExtra("applicationNum"));
        // The right screen sends "right"; after the pick, EdgeScreenRightService is the one
        // started again.
        assertEquals("right", select.getStringExtra("where"));
        assertNewTask(select);
        assertClosed(edge);

        pick(select, NOTES);
        edge = started(EdgeScreenRightService.class);
        EdgeScreenRightService screen = edge.get();
        assertEquals("Notes", text(screen.appsLayout.getChildAt(0)));

        // a swipe that starts on a slot switches the list and does not tap the slot
        TestHost.swipe(screen.appsLayout.getChildAt(0), 200, 300, -150, 0);
        // Runs any click the slot's touch handling might have posted, so the null check below is
        // meaningful.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(View.VISIBLE, screen.contactsLayout.getVisibility());
        assertEquals("contacts", prefs.getString(AppConstants.EDGE_SCREEN_STATE_KEY, null));

        // Empty contact slot 0 starts SelectContactActivity with "right", as the left screen's
        // empty slot does with its own side.
        screen.contactsLayout.getChildAt(0).performClick();
        Intent contact = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectContactActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals("Edge Contact 1", contact.getStringExtra("contactNum"));
        assertEquals("right", contact.getStringExtra("where"));
        assertNewTask(contact);
        assertClosed(edge);
    }
}
