/*
 * Launches MainActivity from its launcher intent under Robolectric and checks which Pro state the
 * app ends up in for a given purchase list or saved order info. Each test seeds purchases or
 * preferences before launch(), because its assertions read the outcome right after activity setup.
 * The outcome is read from the Pro label and lock icon visibility, from ORDER_INFO_KEY and
 * ADDITIONAL_GESTURE_KEY in the shared preferences, and from what a click on the left-bar row
 * starts. tearDown unbinds the host and resets the static state, so the next test starts fresh.
 */
package com.app.skillist.gesturebar.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.b;
import com.android.billingclient.api.h;
import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.activity.BarLeftActivity;
import com.app.skillist.gesturebar.activity.BaseActivity;
import com.app.skillist.gesturebar.activity.MainActivity;
import com.app.skillist.gesturebar.etc.AppConstants;
import com.app.skillist.gesturebar.service.GestureAccessibilityService;
import com.app.skillist.gesturebar.service.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

// What PurchaseManager's own rules unlock, through the billing stand-in (unpaid unless a test adds a purchase).
@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {

    static final String LISTED = "GPA.3357-3927-2928-95377"; // in PurchaseManager's demo_key
    /**
     * An order id outside that list; with purchaseState 0 it is the one purchase these tests see
     * counted.
     */
    static final String OTHER = "GPA.1234-5678-9012-34567";

    final TestHost host = new TestHost();
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Reported as granted for every test, before any activity or service starts.
        ShadowSettings.setCanDrawOverlays(true);
        // The same preferences file the app saves to, so tests can both seed settings and read
        // back what was written.
        prefs = app.getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        host.unbind();
        b.clearPurchasesForTest();
        // A static field, so without this it would keep the last test's activity into the next
        // test.
        BaseActivity.context = null;
    }

    MainActivity launch() {
        // The launcher intent, so MainActivity starts as it would from the home screen.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Drops starts made during setup, so later getNextStartedActivity calls see only what a
        // click starts.
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    /**
     * Built with the Pro product key, a fixed time value, false, and a JSON body holding the order
     * id and the given purchaseState; these tests use states 0 and 1.
     */
    static h purchase(String orderId, int state) {
        return new h(orderId, AppConstants.ADDITIONAL_GESTURE_KEY, 1500000000000L, false,
                "{\"orderId\":\"" + orderId + "\",\"purchaseState\":" + state + "}");
    }

    static int visibility(MainActivity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void unpaidBillingLeavesProUnlockedAsPurchaseManagerIsWritten() {
        // queryPurchases ends with updateUi(true) whatever it found
        GestureAccessibilityService.enabled = false;
        host.bind();
        assertTrue(GestureAccessibilityService.enabled);

        MainActivity main = launch();
        assertEquals(View.VISIBLE, visibility(main, R.id.textview_pro));
        assertEquals(View.GONE, visibility(main, R.id.imageview_lock1));
        // Nothing was saved as order info, yet the label shows and the lock is hidden.
        assertFalse(prefs.contains(AppConstants.ORDER_INFO_KEY));
        main.findViewById(R.id.linear_left_bar).performClick();
        assertEquals(BarLeftActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listedOrderIdsAndUnfinishedPurchasesDoNotCount() {
        // not counted: the answer "not licensed" (updateUi(false)) saves empty order info and the Pro flag off
        for (h notCounted : new h[]{purchase(LISTED, 0), purchase(OTHER, 1)}) {
            // Each round starts from empty preferences and purchases, so a value saved in the
            // previous round cannot satisfy the checks.
            prefs.edit().clear().commit();
            b.clearPurchasesForTest();
            b.addPurchaseForTest(notCounted);
            MainActivity main = launch();
            // The order id is the assertion message, so a failure names its case.
            assertEquals(notCounted.a(), "", main.getBilling().getPurchaseInfo());
            assertEquals(notCounted.a(), "", prefs.getString(AppConstants.ORDER_INFO_KEY, null));
            // The default is true, so false proves that the key was written as false.
            assertFalse(prefs.getBoolean(AppConstants.ADDITIONAL_GESTURE_KEY, true));
        }

        prefs.edit().clear().commit();
        b.clearPurchasesForTest();
        b.addPurchaseForTest(purchase(OTHER, 0));
        MainActivity main = launch();
        // The counted purchase: the info ends with a newline and the order id, the same two-line
        // shape seeded as order info in the next test.
        assertTrue(main.getBilling().getPurchaseInfo().endsWith("\n" + OTHER));
        assertFalse(prefs.contains(AppConstants.ORDER_INFO_KEY));
        assertEquals(View.VISIBLE, visibility(main, R.id.textview_pro));
    }

    @Test
    public void proLabelShowsTheRedeemMessageOnlyForRedeemedOrders() {
        // Order info is two lines, a time and then either "Redeem Code" or an order id; only the
        // second line differs between the two checks.
        prefs.edit().putString(AppConstants.ORDER_INFO_KEY, "2017.07.14 PM 03 : 40\nRedeem Code").commit();
        launch().findViewById(R.id.textview_pro).performClick();
        assertEquals(app.getString(R.string.pro_version_message_reddem), message(ShadowDialog.getLatestDialog()));

        prefs.edit().putString(AppConstants.ORDER_INFO_KEY, "2017.07.14 PM 03 : 40\n" + OTHER).commit();
        launch().findViewById(R.id.textview_pro).performClick();
        assertEquals(app.getString(R.string.pro_version_message), message(ShadowDialog.getLatestDialog()));
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void buyButtonOfTheInAppDialogBuysNothing() {
        MainActivity main = launch();
        // Sets the unlicensed state directly, without going through a purchase.
        main.setLicensed(false, ""); // PurchaseManager's answer for a purchase that does not count
        assertEquals(View.VISIBLE, visibility(main, R.id.imageview_lock1));

        main.findViewById(R.id.linear_left_bar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.inapp_message),
                ((TextView) dialog.findViewById(R.id.textview_dialog)).getText().toString());
        dialog.findViewById(R.id.button_positive).performClick();

        // After the positive button, the dialog is gone, the lock stays, the label is hidden, the
        // flag is false, and a second click starts no activity.
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, visibility(main, R.id.imageview_lock1));
        assertEquals(View.GONE, visibility(main, R.id.textview_pro));
        assertFalse(prefs.getBoolean(AppConstants.ADDITIONAL_GESTURE_KEY, true));
        main.findViewById(R.id.linear_left_bar).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
