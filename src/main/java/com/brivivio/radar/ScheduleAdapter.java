/*
 * Flattens a list of Stop objects, each a route with its departures, into one ListView sequence: a
 * route row for each Stop, then one row per Departure. getCount, getItem and getItemViewType all
 * walk that same layout, so a position means the same row in each. The shared showMinutes flag
 * picks clock text or minutes to go for every departure row. Each change to the data or the flag
 * calls notifyDataSetChanged so the list redraws.
 */
package com.brivivio.radar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

/**
 * Lists each route at a stop, followed by a row for each of its departures.
 */
public class ScheduleAdapter extends BaseAdapter {
    private static final int TYPE_ROUTE = 0;
    private static final int TYPE_DEPARTURE = 1;

    private final Context context;
    private ArrayList<Stop> stops;
    private boolean showMinutes = false; // clock time, or minutes to go

    public ScheduleAdapter(Context context, ArrayList<Stop> stops) {
        this.context = context;
        this.stops = stops;
    }

    public void setStops(ArrayList<Stop> stops) {
        this.stops = stops;
        notifyDataSetChanged();
    }

    public void clear() {
        // The list is held as passed in, so this empties the caller's own list object.
        stops.clear();
        notifyDataSetChanged();
    }

    /**
     * Switches the departures between their clock time and the minutes to go.
     */
    public void toggleTimeFormat() {
        showMinutes = !showMinutes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Each Stop counts one route row plus its departures: stops with 2 and 3 departures give 3
        // + 4 = 7 rows.
        int count = 0;
        for (Stop stop : stops) {
            count += 1 + stop.getDepartures().size();
        }
        return count;
    }

    /**
     * @return the Stop of a route row, or the Departure of a departure row
     */
    @Override
    public Object getItem(int position) {
        // Walks the stops, subtracting each block's size. With a first stop of 2 departures,
        // position 0 is that stop, 1 and 2 its departures, and 3 the next stop. A position past
        // the end gives null.
        for (Stop stop : stops) {
            if (position == 0) {
                return stop;
            }
            position--;
            if (position < stop.getDepartures().size()) {
                return stop.getDepartures().get(position);
            }
            position -= stop.getDepartures().size();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the item itself, so route rows and departure rows are only recycled
        // into views of their own layout.
        return getItem(position) instanceof Stop ? TYPE_ROUTE : TYPE_DEPARTURE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(context);

        if (item instanceof Stop) {
            Stop stop = (Stop) item;
            // convertView can be reused without checking its layout, because the two view types
            // keep route and departure views apart.
            View view = convertView != null ? convertView
                    : inflater.inflate(R.layout.list_item_route, parent, false);
            ((TextView) view.findViewById(R.id.route_number)).setText(
                    TransLinkParser.stripLeadingZeros(stop.getNumber()));
            ((TextView) view.findViewById(R.id.route_name)).setText(stop.getName());
            return view;
        }

        Departure departure = (Departure) item;
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.list_item_departure, parent, false);
        // On a daylight-saving change day a tap on a departure opens the warning instead.
        view.setId(DaylightSavingChecker.getInstance().isDstTransitionDay(new Date())
                ? R.id.dst_warning
                : View.NO_ID);
        ((TextView) view.findViewById(R.id.destination)).setText(departure.getDestination());
        ((TextView) view.findViewById(R.id.time)).setText(showMinutes
                ? context.getString(R.string.departure_minutes, departure.getMinutes())
                : departure.getDepartureTime());
        ((TextView) view.findViewById(R.id.status)).setText(departure.getStatus().label);
        // One marker covers both a cancelled trip and a cancelled stop. GONE, not INVISIBLE, so
        // the hidden marker takes no space.
        view.findViewById(R.id.cancelled).setVisibility(departure.isCancelled()
                ? View.VISIBLE
                : View.GONE);
        return view;
    }
}
