/*
 * Reads every stored notification once in onCreate and shows each title and message in a two-line
 * list. A placeholder view appears when there are none.
 */
package in.pay2all.Notifications;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import in.pay2all.FCM_Database.DBHelper;
import in.pay2all.R;

/**
 * Lists the stored notifications, newest first.
 */
public class AllNotification extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_notification);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ListView listview_notification = findViewById(R.id.listview_notification);
        listview_notification.setEmptyView(findViewById(R.id.textview_no_notification));
        // SimpleAdapter maps each row map's "title" and "message" keys to text1 and text2, so
        // DBHelper's maps must use those keys. The list is not refreshed while this screen stays
        // open.
        listview_notification.setAdapter(new SimpleAdapter(this, new DBHelper(this).mGetAllNotification(),
                android.R.layout.simple_list_item_2, new String[]{"title", "message"},
                new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
