/*
 * Shows the saved addresses of the member whose id PetsApp holds, as a vertical list inside
 * MyAddressActivity. The views are built once in onCreateView, but the data is fetched again on
 * every onStart, so coming back from AddAddressActivity after an add or edit shows the latest
 * list. The request callback replaces the contents of addressList and notifies MsgAdapter, whose
 * holders read rows by position from that same list. After setSelect(true), tapping a row hands
 * its Address to the host activity; the edit icon always opens the editor with the row's Address.
 */
package cn.valsania.android.pet.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.DataHelper;
import cn.valsania.android.pet.model.Address;
import cn.valsania.android.pet.model.Area;
import cn.valsania.android.pet.ui.AddAddressActivity;
import cn.valsania.android.pet.ui.MyAddressActivity;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AddressFragement extends BaseFragment {
    RecyclerView recyclerView;
    MsgAdapter adapter;
    private final List<Address> addressList = new ArrayList();
    /**
     * When true, tapping a row reports its Address to MyAddressActivity.onSelected. When false,
     * the default until setSelect is called, row taps do nothing and only the edit icon reacts.
     */
    boolean isSelect;
    Area selectArea;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    View addAddress;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_address, container, false);

        new TitleBar(findViewById(R.id.titlebar))
                .setTitle("地址列表")
                .setTitleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(v.getId() == R.id.titlebar_back) {
                            // The host is cast to MyAddressActivity, so this fragment must be
                            // attached to that activity or the back arrow throws
                            // ClassCastException.
                            MyAddressActivity activity = (MyAddressActivity) getActivity();
                            activity.onBackPressed();
                        }
                    }
                });
        recyclerView = findViewById(R.id.address_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.fg_line));
        recyclerView.addItemDecoration(itemDecoration);

        addAddress = findViewById(R.id.address_add);
        addAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button opens the editor with no extra, while the row edit icon passes
                // the row's Address.
                Intent intent = new Intent( getContext(), AddAddressActivity.class);
                startActivity(intent);
            }
        });
        // The adapter is kept in a field because getLastData's callback notifies it; onStart runs
        // after onCreateView, so the field is set before any answer arrives.
        recyclerView.setAdapter(adapter = new MsgAdapter());
        return root;
    }
    public void setSelect(boolean select) {
        isSelect = select;
    }
    class MsgAdapter extends RecyclerView.Adapter<MsgHolder> {
        @NonNull
        @Override
        public MsgHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View textView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address, parent, false);
            return new MsgHolder(textView);
        }
        @Override
        public void onBindViewHolder(@NonNull MsgHolder holder, int position) {
            holder.init( position);
        }
        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they carry no identity from one reload to the next.
            return position;
        }
        @Override
        public int getItemCount() {
            return addressList.size();
        }
    }
    /**
     * A single handler serves both the row tap and the edit icon tap, and onClick tells them apart
     * by view id.
     */
    class MsgHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView isDef;
        TextView username;
        TextView phone;
        TextView address;
        Address item;
        ImageView editIcon;

        public MsgHolder(@NonNull View itemView) {
            super(itemView);
            editIcon = itemView.findViewById(R.id.address_edit);
            username = itemView.findViewById(R.id.address_username);
            phone = itemView.findViewById(R.id.address_phone);
            address = itemView.findViewById(R.id.address_detail);
            isDef = itemView.findViewById(R.id.address_def);
            editIcon.setVisibility(View.VISIBLE);
            editIcon.setOnClickListener(AddressFragement.MsgHolder.this::onClick);
            itemView.setOnClickListener(this);
        }
        public void init(int index) {
            item = addressList.get(index);
            // Both views carry the row index as their tag, so onClick finds the Address whichever
            // view was tapped: for the third row the tag is 2 and onClick reads
            // addressList.get(2). The tags are reset on every bind because holders are recycled
            // for other rows.
            itemView.setTag(index);
            editIcon.setTag(index);
            username.setText(item.getUsername());
            phone.setText(item.getPhone());
            if(item.isIsdef()) {
                isDef.setVisibility(View.VISIBLE);
            } else {
                isDef.setVisibility(View.GONE);
            }
            address.setText(item.getAddress());
        }
        @Override
        public void onClick(View v) {
            // The tag is the Integer set in init, so it unboxes to the index of the row bound to
            // this holder at that moment.
            int itemId = (int)v.getTag();
            if(v.getId() == R.id.address_edit) {
                Address address = addressList.get(itemId);
                Intent intent = new Intent( getContext(), AddAddressActivity.class);
                // The row's Address travels under the key _intent_data_.
                intent.putExtra("_intent_data_", address);
                startActivity(intent);
            } else {
                // Outside selection mode a row tap is ignored.
                if(isSelect) {
                    ((MyAddressActivity)getActivity()).onSelected(addressList.get(itemId));
                }
            }
        }
    }
    @Override
    public void onStart() {
        // Loading on every start keeps the list current after the user returns from
        // AddAddressActivity.
        super.onStart();
        getLastData();
    }
    private void getLastData() {
        WebParams params = WebParams.get("member", "getMyAddres")
                .addParam("memberId", PetsApp.getInstance().getMemberId())
                ;
        new DataHelper("my.address.last")
                .setParams(params)
                .getData(new NetDataHandler(Address.class, true) {
                    @Override
                    public void callback(String tag, Resp resp) {
                        // Clearing first makes a repeated onStart replace the rows instead of
                        // appending them, so no address is listed twice.
                        addressList.clear();
                        // The answer's data is taken as a raw List and copied into addressList.
                        List list = (List)resp.getData();
                        addressList.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
