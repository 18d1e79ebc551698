/*
 * Shows the app-wide POI list in a searchable vertical list and returns the user's choice to the
 * caller as an Area. onCreate copies PetsApp's POIs into areaList, which the adapter reads
 * directly. The search button refilters that list in place and notifies the adapter. Picking a POI
 * writes a composed address into the Area taken from PetsApp when the activity object was built,
 * while tapping the location header returns PetsApp's current area unchanged; both paths end in
 * onSelected, which sets result code 1 and finishes.
 */
package cn.valsania.android.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Area;

import com.baidu.location.Poi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AreaSelectActivity extends BaseActivity {

    /**
     * Starts as an immutable empty list; onCreate replaces it with a mutable copy, which the
     * search handler needs because it clears and refills the list in place.
     */
    private List<Poi> areaList = Collections.emptyList();
    private AreaAdapter areaAdapter;
    private RecyclerView recyclerView;
    private EditText searchEdt;
    private TextView selectView;
    /**
     * Read when the activity object is constructed, before onCreate runs; POI clicks change this
     * same object's address, so anyone else holding it sees the change.
     */
    private Area currentArea = PetsApp.getInstance().getCurrentArea();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area);

        initTitleBar().setTitle("请选择地址").setTitleListener(this);

        // A copy, so filtering never alters PetsApp's own list.
        areaList = new ArrayList<>(PetsApp.getInstance().getPoiList());

        recyclerView = (RecyclerView) findViewById(R.id.base_list);
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        searchEdt = findViewById(R.id.search_keyword);

        recyclerView.setLayoutManager(manager);
        final DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.line));
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(areaAdapter = new AreaAdapter());

        findViewById(R.id.search_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty keyword restores the full list. Otherwise only POIs whose name contains
                // the keyword are kept, and the match is case-sensitive, so "park" does not match
                // "Park".
                areaList.clear();
                if (TextUtils.isEmpty(searchEdt.getText())) {
                    areaList.addAll(PetsApp.getInstance().getPoiList());
                } else {
                    areaList.clear();
                    String currentKey = searchEdt.getText().toString();
                    for (Poi poi : PetsApp.getInstance().getPoiList()) {
                        if (poi.getName().contains(currentKey)) {
                            areaList.add(poi);
                        }
                    }
                }
                // The adapter keeps no list of its own, so it must be told after every change to
                // areaList.
                areaAdapter.notifyDataSetChanged();
            }
        });

        selectView = findViewById(R.id.select_city_location);
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelected(PetsApp.getInstance().getCurrentArea());
            }
        });
        selectView.setText(PetsApp.getInstance().getCurrentArea().getAddress());
    }

    /**
     * Returns the area under the key "_intent_data_" with result code 1. putExtra only accepts the
     * Area because it is Parcelable or Serializable.
     */
    private void onSelected(Area area) {
        Intent intent = new Intent();
        intent.putExtra("_intent_data_", area);
        setResult(1, intent);
        finish();
    }

    /**
     * Binds rows straight from areaList by position, and getItemId returns that position, so an
     * item's id changes whenever filtering changes the list.
     */
    class AreaAdapter extends RecyclerView.Adapter<CommentHolder> {
        @NonNull
        @Override
        public CommentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city, parent, false);
            return new CommentHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CommentHolder holder, int position) {
            holder.init(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return areaList.size();
        }
    }

    class CommentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView cityName;

        public CommentHolder(View view) {
            super(view);

            cityName = view.findViewById(R.id.city_name);

            // The row layout's selection marker is hidden because no row is marked as selected on
            // this screen.
            View lineView = view.findViewById(R.id.city_selected);
            lineView.setVisibility(View.GONE);
        }

        public void init(final int position) {
            final Poi poi = areaList.get(position);
            cityName.setText(poi.getName());
            // The position is stored in the tag so the shared onClick can find the POI. It is set
            // again on every bind because holders are recycled.
            cityName.setTag(position);
            cityName.setOnClickListener(this::onClick);
        }

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            Poi poi = areaList.get(position);
            if (poi != null) {
                // Builds the address by joining getNameProv, getNameCity and getNameCoun with the
                // POI name, without separators. For example, "A", "B", "C" and the POI "D" give
                // "ABCD".
                currentArea.setAddress(currentArea.getNameProv() + currentArea.getNameCity() + currentArea.getNameCoun() + poi.getName());
                onSelected(currentArea);
            } else {
                System.err.println("poi is null:" + position);
            }
        }
    }
}
