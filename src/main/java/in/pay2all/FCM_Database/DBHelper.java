/*
 * Stores each push notification as a row in one SQLite table and reads them back either as a count
 * or as a list of title and message maps. The database is created on first open at version 1.
 * Writes go through mInsertNotification and reads through the count and list methods, each opening
 * its own database handle from the helper.
 */
package in.pay2all.FCM_Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the received push notifications (title, message, time) for the notifications list and
 * the home screen's badge.
 */
public class DBHelper extends SQLiteOpenHelper {
    public static final String TABLE_NOTIFICATION = "notification";

    public DBHelper(Context context) {
        super(context, "notifications.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement id records insertion order, which the list query uses to put the
        // newest first.
        db.execSQL("CREATE TABLE " + TABLE_NOTIFICATION + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, message TEXT, time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void mInsertNotification(String title, String message, String time) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("message", message);
        values.put("time", time);
        getWritableDatabase().insert(TABLE_NOTIFICATION, null, values);
    }

    public int mCaountTotalNotification() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE_NOTIFICATION, null);
        // COUNT(*) always yields exactly one row, so moveToFirst succeeds and an empty table gives
        // 0.
        cursor.moveToFirst();
        int total = cursor.getInt(0);
        cursor.close();
        return total;
    }

    /**
     * Every stored notification, newest first, each as its title and its message with the time on
     * a second line.
     */
    public ArrayList<HashMap<String, String>> mGetAllNotification() {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_NOTIFICATION, new String[]{"title", "message", "time"},
                null, null, null, null, "id DESC");
        while (cursor.moveToNext()) {
            HashMap<String, String> item = new HashMap<>();
            item.put("title", cursor.getString(0));
            // A row with message "Recharge done" and time "10:30" gives "Recharge done\n10:30"
            // under the message key.
            item.put("message", cursor.getString(1) + "\n" + cursor.getString(2));
            list.add(item);
        }
        cursor.close();
        return list;
    }
}
