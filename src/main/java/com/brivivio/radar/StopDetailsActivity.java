/*
 * Shows live departure estimates for the stop passed in the "stop" extra, and lets the user
 * bookmark the stop or pick a route from it. While the screen is resumed, refreshRunnable reloads
 * the estimates through TransitApiClient every 15 seconds. onResume starts that loop, and onPause
 * and onDestroy remove it, so no new fetch is scheduled while the screen is paused. Results fill
 * ScheduleAdapter, and an error becomes a toast when rows are already shown or the empty-view
 * message when none are. A RadarViewModel LiveData tracks whether a bookmark exists for this stop,
 * which sets the menu icon and decides whether the bookmark button creates a bookmark or opens the
 * editor.
 */
package com.brivivio.radar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class StopDetailsActivity extends androidx.appcompat.app.AppCompatActivity {
    
    private TransitApiClient transLinkClient;

    private StopDetails stop;
    /**
     * The stored bookmark for this stop, or null when there is none. The observer in onCreate
     * keeps it current, and the menu code reads it.
     */
    private Bookmark bookmark;
    private RadarViewModel bookmarkViewModel;

    private ScheduleAdapter estimatesAdapter; // list view adapter
    private TextView emptyView; // message to show when no items

    /**
     * Created in onCreate with the no-argument constructor, so it is bound to the main thread's
     * looper and posted runnables run there.
     */
    private Handler handler; // handles the timer loop
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Rebinds the existing rows before the new fetch, so they redraw on every tick even
            // when the fetch fails.
            estimatesAdapter.notifyDataSetChanged();
            loadEstimates();
            // Each run schedules the next one, and only the removeCallbacks calls in onPause and
            // onDestroy end the loop.
            handler.postDelayed(refreshRunnable, 15000); // refresh every 15 seconds
        }
    };

    private void openBookmarkEditor() {
        if (bookmark == null)
            return;

        Intent intent = new Intent(this, EditBookmarkActivity.class);

        intent.putExtra("new", false);
        intent.putExtra("bookmark", bookmark);

        startActivity(intent);
    }

    /**
     * Removes the empty message from view.
     */
    private void hideEmptyView() {
        emptyView.setVisibility(View.INVISIBLE);
    }

    /** Fetches departure estimates for the stop and updates the list. **/
    private void loadEstimates() {

        transLinkClient.getStopEstimates(stop.getStopNumber(),
            new TransitApiClient.ResultCallback<ArrayList<Stop>>() {
                @Override
                public void onResult(ArrayList<Stop> result) {
                    timber.log.Timber.d("Stop estimates received: %d", result.size());
                    // Replaces all rows with this result, and an empty result switches to the same
                    // no-service text that error code 3005 uses.
                    estimatesAdapter.setStops(result);
                    if (estimatesAdapter.getCount() > 0)
                        hideEmptyView();
                    else
                        showEmptyMessage(getString(R.string.stop_details_no_service));
                }
            },
            new TransitApiClient.ErrorCallback() {
                @Override
                public void onError(Exception exception) {
                    String message = null;

                    // Only TransitException carries a code. Any other exception, or a code not
                    // listed here, is logged and falls through to the generic unknown-error text.
                    if (exception instanceof TransitException) {
                        int code = ((TransitException) exception).getCode();
                        switch (code) {
                            case 3002: // stop not found
                                estimatesAdapter.clear();
                                message = getString(R.string.stop_details_stop_not_found);
                                break;
                            case 3005: // no service
                                estimatesAdapter.clear();
                                message = getString(R.string.stop_details_no_service);
                                break;
                            // The no-connection and timeout cases keep the existing rows, unlike
                            // the two cases above, so estimates already shown stay visible while a
                            // toast reports the problem.
                            case -10002: // no connection
                                message = getString(R.string.filter_error_no_connection);
                                break;
                            case 504: // upstream timeout
                                message = getString(R.string.stop_details_upstream_timeout);
                                break;
                            default:
                                timber.log.Timber.e("Error listener called with unhandled TransLink error: %s (%d)", exception.getMessage(), code);
                        }
                    } else {
                        timber.log.Timber.e("Error listener called with unknown error: %s", exception.getMessage());
                    }

                    if (message == null)
                        message = getString(R.string.stop_details_error_unknown);

                    // For example, a timeout with 5 rows on screen shows a toast and leaves the
                    // rows in place. After a 3002 the adapter was just cleared, so the count is 0
                    // and the message fills the empty view instead.
                    if (estimatesAdapter.getCount() > 0)
                        Toast.makeText(StopDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                    else
                        showEmptyMessage(message);
                }
            });
    }

    /**
     * Displays a message when there are no results.
     *
     * @param message The message to display.
     */
    private void showEmptyMessage(String message) {
        // Ignores calls that arrive before onCreate has looked up the view.
        if (emptyView == null)
            return;

        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(message);
    }

    /**
     * Shows a dialog warning about daylight saving time.
     */
    private void showDstWarning() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(R.string.dialog_dst_warning_title);
        dialog.setMessage(R.string.dialog_dst_warning_message);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_details);

        handler = new Handler();

        stop = getIntent().getParcelableExtra("stop");

        // Without a stop there is nothing to query, so the screen closes before the views and the
        // client are set up.
        if (stop == null) {
            timber.log.Timber.e("Unable to load activity because the required stop is absent from the Intent");
            Toast.makeText(this, getString(R.string.stop_details_invalid_intent_message), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setTitle(getString(R.string.stop_details_title, stop.getStopNumber()));

        String location = stop.getLocationDescription();
        if (getSupportActionBar() != null && location != null)
            getSupportActionBar().setSubtitle(location);

        emptyView = findViewById(R.id.empty);
        showEmptyMessage(getString(R.string.stop_details_loading));

        // The API key is read from a string resource and passed to getInstance together with the
        // application context.
        String key = getResources().getString(R.string.vendor_translink_api_key);
        transLinkClient = TransitApiClient.getInstance(getApplicationContext(), key);

        ListView listView = findViewById(R.id.list);
        estimatesAdapter = new ScheduleAdapter(this, new ArrayList<Stop>());
        listView.setAdapter(estimatesAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are either Departure or Stop objects, and what a tap does depends on which
                // one was tapped.
                Object item = estimatesAdapter.getItem(position);

                if (item instanceof Departure) {
                    // The DST warning opens a dialog; other taps toggle the time format
                    if (view.getId() == R.id.dst_warning)
                        showDstWarning();
                    else
                        estimatesAdapter.toggleTimeFormat();

                } else if (item instanceof Stop) {
                    // Return the chosen route and stop to the caller
                    Stop estimate = (Stop) item;

                    Intent intent = new Intent();
                    // The result gives the caller both this stop's number and the tapped row's
                    // route number.
                    intent.putExtra("stopNumber", stop.getStopNumber());
                    intent.putExtra("routeNumber", estimate.getNumber());

                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        bookmarkViewModel = new androidx.lifecycle.ViewModelProvider(this).get(RadarViewModel.class);
        // Bookmarks are looked up by the stop number as a string. Each change stores the match, or
        // null, and rebuilds the menu, so the icon follows the bookmark state.
        bookmarkViewModel.findBookmarkByStop(String.valueOf(stop.getStopNumber())).observe(this, new androidx.lifecycle.Observer<Bookmark>() {
            @Override
            public void onChanged(Bookmark data) {
                bookmark = data;
                // This triggers an update to the overflow menu icon
                invalidateOptionsMenu();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_stop, menu);

        if (bookmark != null) { // already bookmarked
            // Assumes the bookmark action is the first item in menu_stop, and shows the filled
            // icon only while a bookmark exists.
            menu.getItem(0).setIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_menu_bookmark_filled));
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() != R.id.bookmark_stop)
            return super.onOptionsItemSelected(item);

        if (bookmark == null) {
            // The new bookmark carries only the stop number and the location description. The
            // snackbar's Customize action opens the editor only once the observer has delivered
            // the stored bookmark, because openBookmarkEditor returns while bookmark is null.
            Bookmark newBookmark = new Bookmark();
            newBookmark.setStopNumber(String.valueOf(stop.getStopNumber()));
            newBookmark.setStopName(stop.getLocationDescription());
            bookmarkViewModel.addBookmark(newBookmark);

            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_stop_details), R.string.snackbar_bookmark_created, Snackbar.LENGTH_LONG);
            snackbar.setAction(R.string.snackbar_customize, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBookmarkEditor();
                }
            });
            snackbar.show();
        } else {
            openBookmarkEditor();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the refresh loop when the screen leaves the foreground. onResume restarts it with
        // handler.post, so coming back fetches estimates at once instead of after 15 seconds.
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(refreshRunnable);
    }
}
