/*
 * Builds a sectioned list of map entries from a delimited string resource, shows it through
 * MapListAdapter, and opens the chosen entry on click. The string id comes from the
 * PARTIAL_LIST_ID argument and defaults to 20101. When no entry survives parsing, an empty-state
 * view replaces the list. Otherwise the fragment registers with MapDataManager, so that
 * onMapDataChanged posts a ReloadRunnable on its handler, and onDestroyView unregisters it.
 */
package com.allevan.android.goevent.modules.base.maplist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.BaseFragment;
import com.allevan.android.goevent.goframework.manager.ColorResolver;
import com.allevan.android.goevent.goframework.manager.ContentType;
import com.allevan.android.goevent.goframework.manager.MapDataManager;
import com.allevan.android.goevent.goframework.manager.MapViewListener;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.modules.googlemap.GoogleMapActivity;
import com.allevan.android.goevent.modules.interactivemap.InteractiveMapFragment;
import com.allevan.android.livewire.R;

import java.util.ArrayList;

/**
 * Lists all the maps available in the application. Allows the
 * user to launch each map on Google Maps.
 *
 */
public class MapListFragment extends BaseFragment implements AdapterView.OnItemClickListener, MapViewListener {

    /**
     * Recreated in every onCreateView; onItemClick reads rows from it by position.
     */
    MapListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The retained instance survives configuration changes, while its view, list and adapter
        // are rebuilt by onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.go_list_with_state, container, false);

        ArrayList<MapListItem> list = new ArrayList<MapListItem>();

		/*
         * Build list of ListItems.
		 */
        String data = StringResources.from(getActivity().getApplicationContext()).get(
        		getArguments() != null ? getArguments().getInt("com.allevan.android.goevent.fragment.PARTIAL_LIST_ID", 20101) : 20101);

        // Sections are split by ';', each 'category:entries', with entries split by ',' and each
        // entry 'id/type/title'. Example: 'Stage:3/G/Main' yields id 3, type G, title Main,
        // section Stage. Sections without exactly one ':' and entries without exactly two '/' are
        // skipped, so a title containing '/' is dropped.
        String[] dataSchedule = TextUtils.split(data, ";");
        for (String dataSection : dataSchedule) {
            String[] items = TextUtils.split(dataSection, ":");
            if (items.length == 2) {
                String category = items[0];
                for (String item : TextUtils.split(items[1], ",")) {
                    String[] infos = TextUtils.split(item, "/");
                    if (infos.length == 3) {
                        // valueOf throws IllegalArgumentException for a name not in ContentType,
                        // and Integer.valueOf below throws NumberFormatException for a non-numeric
                        // id, so one malformed entry aborts building the view.
                        ContentType type = ContentType.valueOf(infos[1]);
                        // only Google Maps entries are listed
                        switch (type) {
                            case G:
                                int id = Integer.valueOf(infos[0]);
                                String title = infos[2];
                                // Items are appended in resource order, which keeps each section
                                // contiguous as the adapter's header logic needs.
                                list.add(new MapListItem(type, id, title, category));
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }

        /*
         * Apply Colors.
		 */
        adapter = new MapListAdapter(getActivity(), list);
        ListView mapListView = ((ListView) view.findViewById(android.R.id.list));
        ColorResolver.from(getActivity().getApplicationContext()).applyTo(mapListView);
        mapListView.setAdapter(adapter);
        mapListView.setOnItemClickListener(this);

        // The listener is registered only when there is content, while removeListener in
        // onDestroyView runs either way.
        if (list.size() == 0) {
            mapListView.setVisibility(View.GONE);
            StatefulView statefulView = (StatefulView) view.findViewById(R.id.stateful_view);
            statefulView.setMessage(StringResources.from(getActivity().getApplicationContext())
                          .get(50700));
            statefulView.setImageKey("design_general_empty");
            statefulView.setState(StatefulView.STATE_EMPTY);
            statefulView.setVisibility(View.VISIBLE);
        } else {
            MapDataManager.getInstance(getActivity().getApplicationContext()).addListener(this);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MapDataManager.getInstance(getActivity().getApplicationContext()).removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        System.gc();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
     * .AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes the adapter directly, so it matches the list order built in
        // onCreateView.
        final MapListItem item = (MapListItem) adapter.getItem(position);
        Intent intent = null;
        if (item != null) {
            // For G, the item id is passed as the venues tag id and the activity is presented as
            // modal. For M, InteractiveMapFragment is launched through launch with the map id as
            // its argument.
            switch (item.type) {
                case G:
                    intent = new Intent(getActivity().getApplicationContext(), GoogleMapActivity.class);
                    intent.putExtra("com.allevan.android.goevent.extra.VENUES_TAG_ID", item.id);
                    intent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
                    break;
                case M:
                    Bundle args = new Bundle();
                    args.putInt("com.allevan.android.goevent.extra.MAP_ID", item.id);
                    launch(this, InteractiveMapFragment.class, args);
                    break;
                default:
                    break;
            }
            // Only the G branch sets an intent, so the M and default branches start no activity
            // here.
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    /** The handler for reloading the maps data */
    private Handler handler = new Handler();

    @Override
    public final void onMapDataChanged() {
        // Handler() binds to the Looper of the thread that constructed the fragment, so the reload
        // runs there rather than on the caller's thread.
        this.handler.post(new ReloadRunnable(this));
    }

    @Override
    public final String getMetricsViewName() {
        // Uses the METRICS_NAME argument when present, else '/maps'.
        return (getArguments() != null && getArguments().containsKey("com.allevan.android.goevent.fragment.METRICS_NAME")) ? getArguments().getString("com.allevan.android.goevent.fragment.METRICS_NAME") : "/maps";
    }
}
