/*
 * Static helpers for call recording. They measure a recording's length, look up a caller's contact
 * name and photo through the contacts provider, and decide from the blacklist, record mode and
 * preferences whether a call should be recorded. Two of them start background threads that move
 * stored data: one between AppPreferences keys, the other from the old Database into RecordCallDb.
 * isCanRecording reaches the contacts provider through isContact and getContactName, so its answer
 * also depends on whether the contacts permission is granted.
 */
package com.prilavio.acr.utis;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.prilavio.acr.application.MyApplication;
import com.prilavio.acr.database.CallLog;
import com.prilavio.acr.database.Database;
import com.prilavio.acr.dbutil.CustomRecordDb;
import com.prilavio.acr.dbutil.RecordCallDb;
import com.prilavio.acr.javabean.RecordCall;
import com.prilavio.acr.model.CustomRecord;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RecordUtil {

    /**
     * Returns the length that MediaPlayer reports for the file at path, in milliseconds. Each call
     * creates its own player and always releases it before returning.
     */
    public static int getAudioDuration(String path) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int duration = mediaPlayer.getDuration();
        mediaPlayer.release();
        return duration;
    }

    /**
     * Returns the display name of the first contact whose number matches phoneNumber. It returns
     * null when the number is null or empty, READ_CONTACTS is not granted, no resolver is
     * available, both queries throw, or no row matches. The legacy provider is tried only when the
     * first query throws, not when it returns no rows.
     */
    public static String getContactName(Context context, String phoneNumber) {
        String contactName = null;
        if (!TextUtils.isEmpty(phoneNumber)) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                ContentResolver contentResolver = context.getContentResolver();
                if (contentResolver == null) {
                    return null;
                }
                String[] projection = new String[]{"_id", "display_name"};
                Cursor query;
                try {
                    query = contentResolver.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)), projection, null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Fall back to the legacy contacts provider
                    try {
                        query = contentResolver.query(Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(phoneNumber)), projection, null, null, null);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        query = null;
                    }
                }
                // Column 1 is display_name in the projection above, and getCount is checked first
                // so an empty result leaves the name null.
                if (query != null && query.getCount() > 0 && query.moveToFirst()) {
                    contactName = query.getString(1);
                }
                if (query != null) {
                    query.close();
                }
            }
        }
        return contactName;
    }

    /**
     * Returns the photo of the contact that owns the first row matching phone. It returns null
     * when no row matches or any step throws. The phone text goes into the filter URI as given,
     * and only the first row's contact_id is read, so when several contacts match, the first one
     * the provider lists wins.
     */
    public static Bitmap get_people_image(Context context, String phone) {
        Bitmap loadContactPhoto = null;
        Cursor cursor = null;
        try {
            Uri PHONES_FILTER_URI = Uri.parse("content://com.android.contacts/data/phones/filter/" + phone);

            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(PHONES_FILTER_URI, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();
                Long contactid = cursor.getLong(cursor.getColumnIndex("contact_id"));
                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);
                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);


                loadContactPhoto = BitmapFactory.decodeStream(input);
                if (input != null) input.close();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closing here, after the catch, releases the cursor on both the success path and the
        // exception path.
        if (cursor != null) {

            cursor.close();
        }
        return loadContactPhoto;
    }

    /**
     * On a new thread, copies the stored int into its string preference and then resets the int to
     * 0, so a later run finds 0 and does nothing. For example, a stored 30 becomes the string "30"
     * and the int becomes 0. The string is written before the int is cleared.
     */
    public static void initClearData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int clearRecordData = AppPreferences.getClearRecordData();
                if (clearRecordData != 0) {
                    AppPreferences.setClearRecordDataString(String.valueOf(clearRecordData));
                    AppPreferences.setClearRecordData(0);
                }
            }
        }).start();
    }


    /**
     * A number on the blacklist (CustomRecordDb type 1) is never recorded, in either mode. Any
     * record mode other than 1 records every other call. In mode 1, contacts are recorded when
     * contact calls are enabled and other numbers when unknown calls are enabled. A number on the
     * auto-record list (type 0) is recorded in either case. Each call queries the contacts provider.
     */
    public static boolean isCanRecording(String callerNum) {
        // The blacklist is checked before the mode, so a blacklisted number is refused even when
        // the mode is not 1 or the number is also on the auto-record list. Matching uses exact
        // string equality, so the same number written in another format does not match.
        List<CustomRecord> blackList = CustomRecordDb.get().seleteAllData(1);
        if (blackList != null) {
            for (CustomRecord black : blackList) {
                if (black.getPhone().equals(callerNum)) {
                    return false;
                }
            }
        }
        if (AppPreferences.getRecordMode() != 1) {
            return true;
        } else {
            // isContact is also false when the contacts permission is missing, so in that case
            // every number falls under the unknown-call setting. isExist is queried only when the
            // preference is off, because || stops at the first true.
            if (RecordUtil.isContact(callerNum)) {
                if (AppPreferences.getRecordContactCall() || CustomRecordDb.get().isExist(callerNum)) {

                    return true;
                } else {

                    return false;
                }
            } else {
                if (AppPreferences.getRecordUnknownCall() || CustomRecordDb.get().isExist(callerNum)) {

                    return true;
                } else {

                    return false;
                }
            }
        }
    }

    public static boolean isContact(String callerNum) {
        String contactName = RecordUtil.getContactName(MyApplication.getInstance(), callerNum);
        return contactName == null ? false : true;
    }

    /**
     * On a new thread, copies every row of the old Database into RecordCall objects, saves them as
     * one list, then deletes the old database. The delete runs only after saveRecordDataList
     * returns, so any exception skips it and leaves the old data in place. With a null or empty
     * result nothing is saved and the database is kept.
     */
    public static void saveOldRecordData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    ArrayList<CallLog> allCalls = Database.getInstance(MyApplication.getInstance()).getAllCalls();
                    if (allCalls != null && allCalls.size() > 0) {
                        List<RecordCall> list = new ArrayList<RecordCall>();
                        for (CallLog callLog : allCalls) {
                            RecordCall recordCall = new RecordCall();
                            recordCall.setNumber(callLog.getPhoneNumber());
                            recordCall.setFilepath(callLog.getPathToRecording());
                            recordCall.setStarttime(callLog.getStartTime().getTimeInMillis());
                            recordCall.setEndtime(callLog.getEndTime().getTimeInMillis());
                            // 111 marks an outgoing call, 110 an incoming one
                            if (callLog.isOutgoing()) {
                                recordCall.setPhonestatus(111);
                            } else {
                                recordCall.setPhonestatus(110);
                            }
                            list.add(recordCall);
                        }
                        RecordCallDb.get().saveRecordDataList(list);
                        Database.getInstance(MyApplication.getInstance()).deleteDB();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }
}
