/*
 * Lets the user pick a city from three sources and reports the choice through ICitySelected: a row
 * of hot-city chips, the app's full city list filtered by a search box, and the city the app
 * already holds as current. The hot list starts from a JSON copy in the "select_city"
 * SharedPreferences. In onStart it is drawn at once, then replaced by a network reply and drawn
 * again. onCreateView binds views and reads that cache; onStart redraws the chips, reloads the
 * list from PetsApp and shows the current city. Row clicks, chip clicks and the location label all
 * report an Area; the back button reports onCancel.
 */
package cn.valsania.android.pet.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.DataHelper;
import cn.valsania.android.pet.model.Area;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class CitySelectFragment extends BaseFragment implements View.OnClickListener{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
          root=inflater.inflate(R.layout.fragment_select_city,container,false);
          localCityTxt=findViewById(R.id.select_city_location);
          // Clicks on the location label go to onClick, which reports PetsApp's current area. The
          // listener is set again further down, and the later call replaces this one.
          findViewById(R.id.select_city_location).setOnClickListener(this::onClick);
          hotCitiesLay=findViewById(R.id.select_city_hot);
          citiesView=findViewById(R.id.select_city_list);
          backView=findViewById(R.id.titlebar_back);
          backView.setOnClickListener(this::onClick);
          searchBtn=findViewById(R.id.select_city_searchbtn);
          searchEdt=findViewById(R.id.select_city_search);
          // Search runs only when this button is tapped; typing alone does not filter the list.
          searchBtn.setOnClickListener(this);
          //获取缓存中的热门城市
          String hots= getActivity().getSharedPreferences("select_city", Context.MODE_PRIVATE)
                  .getString("hot",null);
          // The cache is a JSON array of Area. A missing or empty value skips parsing, so no chips
          // appear until the network reply arrives.
          if(!TextUtils.isEmpty(hots)){
              hotList.addAll(JSON.parseArray(hots,Area.class));
          }

          // Vertical and not reversed, so cities show top to bottom in areaList order.
          LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL,false);
          //分隔线
           DividerItemDecoration dividerItemDecoration=new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
           dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.line));
           citiesView.addItemDecoration(dividerItemDecoration);
          citiesView.setLayoutManager(layoutManager);
          localCityTxt.setOnClickListener(this::onClick);
          return root;
    }
    RecyclerView citiesView;
    FlowLayout hotCitiesLay;
    TextView localCityTxt;
    ImageView backView;
    TextView searchBtn;
    EditText searchEdt;
    /**
     * Set by the host through setOnCitySelected; every selection and the back action are delivered
     * here.
     */
    ICitySelected onCitySelected;

    public void setOnCitySelected(ICitySelected onCitySelected) {
            this.onCitySelected = onCitySelected;
    }

    @Override
    public void onStart() {
           super.onStart();
           // Draws the chips from whatever hotList already holds, such as the cached copy, so they
           // show before getHot's reply redraws them.
           initHot();
           getHot();//获取热门城市
            //初始化城市列表
           areaList.clear();
           areaList.addAll(PetsApp.getInstance().getCityList());
           localCityTxt.setText(PetsApp.getInstance().getCity());
           initList();
    }
    //城市的Adapter
    CityAdapter cityAdapter;
    /**
     * Filled from the preference cache, then replaced wholesale by getHot's reply.
     */
    private  final List<Area> hotList=new ArrayList<>();
    /**
     * Backs CityAdapter directly: it holds either every city or the filtered subset, and holder
     * positions index into it.
     */
    private final List<Area> areaList=new ArrayList<>();
    /**
     * The checkbox of the last clicked row, kept so it can be unchecked when another row is
     * picked.
     */
    private CheckBox selectedBox;
    /**
     * Position in areaList of the last clicked row.
     */
    private int selectedArea;
    //初始化热门城市
    private void initHot(){
        // Clearing first keeps repeated calls, one from onStart and one after getHot's reply, from
        // stacking duplicate chips.
        hotCitiesLay.removeAllViews();
        LayoutInflater inflater=getLayoutInflater();
        for (int i = 0; i < hotList.size(); i++) {
            // Inflated without a parent, so the layout's own root params are dropped; wrap-content
            // params are supplied when the chip is added.
            TextView tv=(TextView)inflater.inflate(R.layout.view_btn_gray,null);
            Area area=hotList.get(i);
            tv.setText(area.getNameCity());
            // FlowLayout keeps each chip's position in its tag, so the click holds the city itself.
            tv.setOnClickListener(v->onCitySelected.onSelected(area));
           ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            hotCitiesLay.addView(tv,params);
        }
    }

    private void  initList(){
        // The adapter reads areaList directly, so once it exists a notify is enough to show the
        // new contents.
        if(cityAdapter==null){
            cityAdapter=new CityAdapter();
            citiesView.setAdapter(cityAdapter);
        }else{
            cityAdapter.notifyDataSetChanged();
        }
    }

    private void getHot(){
 WebParams params= WebParams.get("common","getCities")
         .addParam("type","hot");
        new DataHelper("common.city.hot")
                .setParams(params)
                .getData(new NetDataHandler(Area.class,true) {
                    @Override
                    public void callback(String msg, Resp resp) {
                          // The reply replaces the list entirely rather than merging, and the
                          // chips are then redrawn from it.
                          hotList.clear();
                          hotList.addAll((List) resp.getData());
                          initHot();
                    }
                });
    }
    private void getCityByName(String name){
        WebParams params= WebParams.get("common","getCityByName").addParam("city",name);
        new DataHelper("common.city.hot").setParams(params).getData(new NetDataHandler(Area.class,true) {
            @Override
            public void callback(String msg, Resp resp) {

            }
        });
    }

    @Override
    public void onClick(View v) {
          // Back reports onCancel only when a listener is set; otherwise the click does nothing.
          if(v.getId()==R.id.titlebar_back&&onCitySelected!=null){
              onCitySelected.onCancel();
          }else if(v.getId()==R.id.select_city_searchbtn){
              search();
          }else if(v.getId()==R.id.select_city_location){
              onCitySelected.onSelected(PetsApp.getInstance().getCurrentArea());
              return;
          }
    }
    private void search(){
        // An empty box restores the full city list.
        if(TextUtils.isEmpty(searchEdt.getText())){
            areaList.clear();
            areaList.addAll(PetsApp.getInstance().getCityList());
            cityAdapter.notifyDataSetChanged();
        }else{
            areaList.clear();
            // Matching is a case-sensitive substring test on the city name: input "an" matches
            // "Nanjing", but "nan" does not.
            String input=searchEdt.getText().toString();
            List<Area> cityList=PetsApp.getInstance().getCityList();
             for(Area ar:cityList){
                // The contains check drops cities that appear more than once, using Area's equals.
                if(ar.getNameCity().contains(input)&&!areaList.contains(ar)){
                    areaList.add(ar);
                }
             }
            cityAdapter.notifyDataSetChanged();
        }
    }

    public static interface ICitySelected{
          void onSelected(Area area);
          void onCancel();
    }
    /**
     * Item count and binding both read the fragment's areaList, so filtering changes what this
     * adapter shows.
     */
    class CityAdapter extends RecyclerView.Adapter<CityHolder>{
        @NonNull
        @Override
        public CityHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View item= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city,parent,false);
            return new CityHolder(item);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so a city's id changes whenever the list is filtered.
            return position;
        }

        @Override
        public void onBindViewHolder(@NonNull CityHolder holder, int position) {
                 holder.init(position);
        }

        @Override
        public int getItemCount() {
            return areaList.size();
        }
    }
    class CityHolder extends RecyclerView.ViewHolder implements  View.OnClickListener{
        CheckBox selected;
        TextView name;
        public CityHolder(@NonNull View itemView) {
            super(itemView);
            selected=itemView.findViewById(R.id.city_selected);
            name=itemView.findViewById(R.id.city_name);
            itemView.setOnClickListener(this);
        }

        public void   init(int pos){
            Area area=areaList.get(pos);
            // The position is stored on the row on every bind, so a recycled holder always carries
            // its current index for onClick.
            itemView.setTag(pos);
            name.setText(area.getNameCity());
        }

        @Override
        public void onClick(View v) {
            // v is the row itself, whose tag holds the index set in init, so the lookup hits the
            // current areaList.
            int pos=(int)v.getTag();
            Area area=areaList.get(pos);
            if(area==null)   return;
             selectedArea=pos;
             // The new box is checked before the previous one is cleared, and the new one is then
             // remembered.
             CheckBox box=v.findViewById(R.id.city_selected);
             box.setChecked(true);
             if(selectedBox!=null){
                 selectedBox.setChecked(false);
             }
             selectedBox=box;
             if(onCitySelected!=null){
                 onCitySelected.onSelected(area);
             }else{
                 // Without a registered callback the pick is not delivered anywhere; only a toast
                 // is shown.
                 toast("回调未设置");
             }
        }
    }
}
