/*
 * Shows a list of emergency phone numbers and opens the phone dialer for the one tapped. initList
 * pairs numbers with names from two resource arrays, init binds the toolbar and RecyclerView, and
 * onCreate joins them through UrgentAdapter with a click listener. BottomMenu wires the bottom
 * navigation bar, which starts other screens or a share chooser.
 */
package net.dalrilin.qrcard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

import net.dalrilin.qrcard.adapters.UrgentAdapter;
import net.dalrilin.qrcard.pojo.UrgentItem;

public class Urgent extends AppCompatActivity {
    /**
     * Filled by initList and passed to UrgentAdapter, so initList must run before the adapter is
     * created in onCreate.
     */
    private ArrayList<UrgentItem> mItems;
    private RecyclerView mRecyclerView;

    private void initList() {
        mItems = new ArrayList<>();
        // Read in parallel by index. The length of urgent_numbers bounds the loop, so urgent_names
        // needs at least that many entries.
        String[] numbers = getResources().getStringArray(R.array.urgent_numbers);
        String[] names = getResources().getStringArray(R.array.urgent_names);

        for (int i = 0; i < numbers.length; i++) {
            mItems.add(new UrgentItem(numbers[i], names[i]));
        }
    }


    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mRecyclerView = findViewById(R.id.item_list);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.back_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.tb_back) {
            finish();
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_urgent);

        // initList supplies mItems, and init assigns mRecyclerView; both must run before
        // setLayoutManager and setAdapter below.
        initList();
        init();
        BottomMenu();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        UrgentAdapter.OnItemClickListener listener = new UrgentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(UrgentItem item) {
                // ACTION_DIAL only opens the dialer with the number filled in and leaves the call
                // to the user, so no call permission is needed. For example, a number "112"
                // becomes the URI "tel:112".
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + item.getItemNumber()));
                startActivity(callIntent);
            }
        };

        UrgentAdapter adapter = new UrgentAdapter(mItems, listener);
        mRecyclerView.setAdapter(adapter);
    }

    private void BottomMenu() {
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Marks the menu item at index 0 as checked when the screen opens.
        navView.getMenu().getItem(0).setChecked(true);
        navView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        // Returning true marks the tapped item as selected. Ids not listed here
                        // return false, so the selection does not change.
                        switch (item.getItemId()) {
                            case R.id.navigation_home:
                                return true;
                            case R.id.navigation_contacts:
                                // Each target screen is started on top of this one without
                                // finishing it, so Back comes back to this list.
                                startActivity(new Intent(Urgent.this, Cards.class));
                                return true;
                            case R.id.navigation_add_contact:
                                startActivity(new Intent(Urgent.this, CardsAdd.class));
                                return true;
                            case R.id.navigation_settings:
                                startActivity(new Intent(Urgent.this, Settings.class));
                                return true;
                            case R.id.navigation_share:
                                // Sharing sends a fixed plain-text message through the system
                                // chooser, titled with the share string.
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT,
                                        "BACOS https://play.google.com/store/apps/details?id=net.dalrilin.qrcard");
                                startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
                                return true;
                        }
                        return false;
                    }
                });
    }
}
