/*
 * Shows the dynamic feed for one city on top of the refreshing list of DynamicRefreshListFragment.
 * The constructor takes the current area from PetsApp and prepares the request parameters, and
 * onCreateView inflates the layout and runs init to wire the city label and the search box.
 * Tapping the city opens CitySelectActivity for a result. When an Area comes back, the label and
 * the areaCode parameter are updated and the list is loaded again through refrash.
 */
package cn.valsania.android.pet.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.ISys;
import cn.valsania.android.pet.model.Area;
import cn.valsania.android.pet.ui.CitySelectActivity;
import cn.valsania.android.pet.ui.SearchActivity;
import cn.valsania.android.pet.util.WebParams;

public class CityDynamicFragment extends DynamicRefreshListFragment implements View.OnClickListener {
    TextView cityTxt;
    McEditor mcEditor;
    Area selectArea;
    public CityDynamicFragment() {
        // This runs before any view exists, so PetsApp must already hold a current area; if it is
        // null, the getCodeCity call below throws.
        selectArea = PetsApp.getInstance().getCurrentArea();
        webParams = WebParams.get( "dynamic", "getDynamics");
        webParams.addParam("type", "city")
                .addParam("areaCode", selectArea.getCodeCity());
        // Requests start at page 0.
        webParams.addParam("pageNumber", String.valueOf(0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_city_refreshlist, container, false);

        // init runs only after root is inflated, because it finds its views through root.
        init();
        return root;
    }
    @Override
    protected void init() {
        // The superclass setup runs first, then the label shows the city of the area chosen in the
        // constructor.
        super.init();
        cityTxt = findViewById(R.id.city_city);
        cityTxt.setText(selectArea.getNameCity());
        cityTxt.setOnClickListener(this::onClick);
        mcEditor = findViewById(R.id.home_search);
        mcEditor.setOnClickListener(this::onClick);
    }
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.city_city) {
            Intent intent = new Intent(getContext(), CitySelectActivity.class);
            // The request code must match the check in onActivityResult.
            startActivityForResult(intent, ISys.intent_req_city_select);
        } else if(v.getId() == R.id.home_search) {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            // Search is started without waiting for a result, unlike city selection.
            getActivity().startActivity(intent);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == ISys.intent_req_city_select) {
            // Without data or without the _city_select_ extra, the city and the list stay as they
            // were.
            if(data != null && data.hasExtra("_city_select_")) {
                Area showCity = (Area) data.getSerializableExtra("_city_select_");
                selectArea = showCity;
                cityTxt.setText(showCity.getNameCity());

                // areaCode is set again to the new city's code so the load done by refrash asks
                // for that city; type and pageNumber are left as the constructor set them.
                webParams.addParam("areaCode", selectArea.getCodeCity());
                refrash();
            }
        }
    }
}
