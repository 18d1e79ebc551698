/*
 * Lets the user choose a city from a list loaded from the server, and reports cancel through an
 * ICitySelected listener that the host sets. onCreateView wires the views and a vertical layout
 * manager. Every onStart clears the hot-city area and sends two requests, one for hot cities and
 * one for the full city list. Only the list answer fills addrList; initList then creates the
 * adapter the first time and refreshes it afterwards. Row holders share the selectedBox field, so
 * tapping a row can clear the check of the row tapped before it.
 */
package cn.valsania.android.pet.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.DataHelper;
import cn.valsania.android.pet.model.Addr;
import cn.valsania.android.pet.model.Area;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

import java.util.List;

public class AddressSelectFragment extends BaseFragment implements View.OnClickListener{
    FlowLayout hotCitiesLay;
    /**
     * Set from the city list answer before initList attaches the adapter.
     */
    List<Addr> addrList;

    TextView localCityTxt;
    RecyclerView citiesView;
    MsgAdapter msgAdapter;
    EditText searchEdt;
    TextView cancelTxt;
    /**
     * Set by the host through setOnCitySelected; while it is null the cancel button does nothing.
     */
    ICitySelected onCitySelected;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_select_address, container, false);
        localCityTxt = findViewById(R.id.select_city_location);
        findViewById(R.id.select_city_location).setOnClickListener(this::onClick);
        hotCitiesLay = findViewById(R.id.select_city_hot);
        citiesView = findViewById(R.id.select_city_list);
        cancelTxt = findViewById(R.id.select_city_cancel);
        searchEdt = findViewById(R.id.select_city_search);
        cancelTxt.setOnClickListener(this);
        SharedPreferences sharedPreferences =  getActivity().getSharedPreferences("select_city", Context.MODE_PRIVATE);
        String cityList = sharedPreferences.getString("hot", null);
        // The layout manager is set here, but the adapter is attached only in initList, once the
        // list answer has arrived.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        citiesView.setLayoutManager(layoutManager);
        return root;
    }
    public void setOnCitySelected(ICitySelected onCitySelected) {
        this.onCitySelected = onCitySelected;
    }
    @Override
    public void onStart() {
        super.onStart();
        // initHot runs before the request so old hot entries are removed at once, and runs again
        // in getHot's callback.
        initHot();
        getHot();
        getAreaList();
    }
    private void initHot() {
        hotCitiesLay.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
    }
    private void initList() {
        // The first answer creates and attaches the adapter. Later answers, such as after the next
        // onStart, reuse it and only notify, because the callback has already replaced addrList.
        if(msgAdapter == null) {
            msgAdapter = new MsgAdapter();
            citiesView.setAdapter(msgAdapter);
        } else {
            msgAdapter.notifyDataSetChanged();
        }
    }
    private void getHot() {
        WebParams params = WebParams.get("common", "getCities")
                .addParam("type", "hot")
                ;
        new DataHelper("common.city.hot")
                .setParams(params)
                .getData(new NetDataHandler(Area.class, true) {
                    @Override
                    public void callback(String tag, Resp resp) {
                        initHot();
                    }
                });
    }
    private void getCityByName(String cityName) {
        WebParams params = WebParams.get("common", "getCityByName")
                .addParam("city", cityName)
                ;
        new DataHelper("common.city.hot")
                .setParams(params)
                .getData(new NetDataHandler(Area.class, true) {
                    @Override
                    public void callback(String tag, Resp resp) {

                    }
                });
    }
    private void getAreaList() {
        WebParams params = WebParams.get("common", "getCities")
                .addParam("type", "list")
                ;
        new DataHelper("common.city.list")
                .setParams(params)
                .getData(new NetDataHandler(Addr.class, true) {
                    @Override
                    public void callback(String tag, Resp resp) {
                        // The list reference is replaced, not its contents; the adapter reads
                        // addrList on every call, so it sees the new list once initList notifies
                        // it.
                        addrList = (List<Addr>) resp.getData();
                        initList();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the cancel text is handled here; it forwards to onCancel when a listener is set.
        if(v.getId() == R.id.select_city_cancel) {
            if (onCitySelected != null) {
                onCitySelected.onCancel();
            }
        }
    }
    /**
     * Kept outside the holders so that any row can reach the box checked by the last tapped row.
     */
    private CheckBox selectedBox;
    class MsgHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Addr item;
        CheckBox selected;
        TextView name;
        public MsgHolder(@NonNull View itemView) {
            super(itemView);
            selected = itemView.findViewById( R.id.city_selected );
            name = itemView.findViewById( R.id.city_name );
            itemView.setOnClickListener(this);
        }
        /**
         * Every bind unchecks the box, because holders are recycled and must not keep a check from
         * a row they showed earlier.
         */
        public void init(Addr item) {
            this.item = item;
            itemView.setTag(item);
            name.setText(item.getName());
            selected.setChecked(false);
            itemView.setTag(item);
        }

        @Override
        public void onClick(View v) {
            Area area = (Area) v.getTag();
            if (area != null) {
                // The box is found again under itemView by the same id as the selected field.
                CheckBox currBox = itemView.findViewById(R.id.city_selected);
                currBox.setChecked(true);
                // The box of the row tapped before is cleared, then this row's box becomes the
                // remembered one.
                if( selectedBox != null) {
                    selectedBox.setChecked(false);
                }
                selectedBox = currBox;
            }
        }
    }
    class MsgAdapter extends RecyclerView.Adapter<MsgHolder> {
        @NonNull
        @Override
        public MsgHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city, parent, false);
            return new MsgHolder(view);
        }
        @Override
        public void onBindViewHolder(@NonNull MsgHolder holder, int position) {
            // The holder receives the Addr itself, not its position.
            holder.init(addrList.get(position));
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public int getItemCount() {
            return addrList.size();
        }
    }
    /**
     * Callback for the host: onSelected carries the chosen Area, and onCancel is called when the
     * user taps the cancel text.
     */
    public interface ICitySelected {
        public void onSelected(Area area);
        public void onCancel();
    }
}
