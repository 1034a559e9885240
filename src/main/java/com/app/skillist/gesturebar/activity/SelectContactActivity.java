/*
 * Lets the user pick a phone contact for a slot, stores its initial, name and number in shared
 * preferences and starts the left or right edge service. onStart opens the phone picker only on
 * its first run. onActivityResult queries the chosen phone row, saves the fields and then
 * finishes.
 */
package com.app.skillist.gesturebar.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;

import com.app.skillist.gesturebar.etc.AppConstants;
import com.app.skillist.gesturebar.etc.Logger;
import com.app.skillist.gesturebar.service.EdgeScreenLeftService;
import com.app.skillist.gesturebar.service.EdgeScreenRightService;

import org.apache.commons.lang3.StringUtils;

public class SelectContactActivity extends AppCompatActivity {

    /**
     * Matched in onActivityResult to recognise the picker's reply.
     */
    public final int requestCode = 2015;

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    String slotKey;
    String where;

    boolean pendingPick = true;

    String logTag = "SelectContactActivity";

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        super.onActivityResult(reqCode, resultCode, data);

        if (reqCode == this.requestCode) {

            if (resultCode == RESULT_OK) {
                // The URI points at the chosen phone data row, and all of its columns are queried.
                Uri contactData = data.getData();
                Cursor c = getContentResolver().query(contactData, null, null, null, null);
                String phoneNumber = null;
                String name = null;

                // With an empty cursor, name and phoneNumber stay null.
                if (c.moveToFirst()) {

                    int phoneNumberIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                    int nameIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

                    phoneNumber = c.getString(phoneNumberIndex);
                    name = c.getString(nameIndex);

                    Logger.log("주소록", phoneNumberIndex + " " + phoneNumber + " " + nameIndex + " " + name);
                }

                c.close();

                // Requires a non-empty name, since its first character becomes the short name; for
                // example, "Ana" is stored as "A".
                editor.putString(slotKey + " ShortName", String.valueOf(name.charAt(0)));
                editor.putString(slotKey + " Name", name);
                editor.putString(slotKey + " PhoneNumber", phoneNumber);
                editor.commit();

                // StringUtils.equals is null-safe, so a missing side selects the right service.
                if (StringUtils.equals(where, "left")) {
                    startService(new Intent(getApplicationContext(), EdgeScreenLeftService.class));
                } else {
                    startService(new Intent(getApplicationContext(), EdgeScreenRightService.class));
                }

            }

            // Finishes for any result on this request, including a cancelled pick.
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);
        editor = prefs.edit();

        // The extras are read only on the first start, unlike SelectApplicationActivity, which
        // rereads them on every start.
        if (pendingPick) {

            Bundle extras = getIntent().getExtras();

            if(extras != null){

                slotKey = extras.getString("contactNum");
                where = extras.getString("where");

            } else Logger.log(logTag, "null");

            pendingPick = false;
            // Picking from Phone.CONTENT_URI returns a phone row, which carries both NUMBER and
            // DISPLAY_NAME.
            Intent intent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(intent, requestCode);
        }
    }
}
