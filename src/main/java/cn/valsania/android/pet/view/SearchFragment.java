/*
 * A search screen that shows hot keywords and past searches as tappable buttons, plus a box for
 * typing a keyword. Both lists are read from the search_data preferences as JSON string arrays
 * when the view is built. A server suggestion request started in onCreate replaces the hot list.
 * Every search, typed or tapped, is recorded in history and opens SearchResultActivity with the
 * keyword. The back button only notifies the OnSearchCancel listener, if one is set.
 */
package cn.valsania.android.pet.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.DataHelper;
import cn.valsania.android.pet.ui.SearchResultActivity;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements View.OnClickListener {
    FlowLayout hotFlow, historyFlow;
    EditText keywordEdt;
    /**
     * Both lists start empty when nothing is stored. History grows by one entry per new keyword
     * and is never trimmed here.
     */
    private List<String> history, hots;

    private final String sp_key = "search_data";
    private final String sp_history = "history";
    private final String sp_hot = "hot";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_search, container, false);
        hotFlow = findViewById(R.id.search_hot);
        historyFlow = findViewById(R.id.search_history);
        keywordEdt = findViewById(R.id.search_keyword);
        findViewById(R.id.search_search).setOnClickListener(this::onClick);
        findViewById(R.id.search_back).setOnClickListener(this::onClick);
        // Stored lists are read each time the view is created, so keywords saved by earlier
        // searches appear when the view is rebuilt.
        SharedPreferences sp = getActivity().getSharedPreferences(sp_key, Context.MODE_PRIVATE);
        String historyString = sp.getString(sp_history, null);
        if (historyString == null) {
            history = new ArrayList<>();
        } else {
            history = JSON.parseArray(historyString, String.class);
        }

        String hotString = sp.getString(sp_hot, null);
        if (hotString == null) {
            hots = new ArrayList<>();
        } else {
            hots = JSON.parseArray(hotString, String.class);
        }
        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getHotData();
    }

    private OnSearchCancel onSearchCancel;

    public void setOnSearchCancel(OnSearchCancel onSearchCancel) {
        this.onSearchCancel = onSearchCancel;
    }

    public interface OnSearchCancel {
        public void cancel();
    }

    private void getHotData() {
        WebParams webParams = WebParams.get("common", "getSearchSuggest");
        webParams.addParam("type", "suggest");
        // The handler parses the data as String items, which the callback casts to List<String>.
        new DataHelper("common.search.suggest").setParams(webParams).getData(new NetDataHandler(String.class, true) {

            @Override
            public void callback(String msg, Resp resp) {
                // Replaces the list loaded from preferences. The new list is not written back
                // here. A fragment already gone draws nothing; its next start draws the list.
                hots = (List<String>) resp.getData();
                if (isAdded()) resetHot();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both button groups are rebuilt from the lists on every start, so a keyword added before
        // leaving the screen shows on return.
        resetHistory();
        resetHot();
    }

    private void resetHot() {
        // Old buttons are removed first, so repeated calls do not stack duplicates.
        hotFlow.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 5, 10, 5);
        for (int i = 0; i < hots.size(); i++) {
            // Inflated with no parent, each button takes its layout from params: wrap content,
            // with margins of 10 left and right and 5 top and bottom.
            TextView v = (TextView) getLayoutInflater().inflate(R.layout.view_rjx_btn, null);
            v.setText(hots.get(i));
            v.setOnClickListener(this::onClick);
            hotFlow.addView(v, params);
        }
    }

    private void resetHistory() {
        historyFlow.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 5, 10, 5);
        for (int i = 0; i < history.size(); i++) {
            TextView v = (TextView) getLayoutInflater().inflate(R.layout.view_rjx_btn, null);
            v.setText(history.get(i));
            v.setOnClickListener(this::onClick);
            historyFlow.addView(v, params);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_back) {
            if (onSearchCancel != null) {
                onSearchCancel.cancel();
            }
        } else if (v.getId() == R.id.search_search) {
            if (TextUtils.isEmpty(keywordEdt.getText())) {
                toast("请输入搜索关键字");
            } else {
                String keyword = keywordEdt.getText().toString();
                addHistory(keyword);
                search(keyword);
            }
        } else {
            // Any other clicked view is one of the keyword buttons, and its text is the keyword.
            String keyword = ((TextView) v).getText().toString();
            addHistory(keyword);
            search(keyword);
        }
    }

    private void search(String keyword) {
        Intent intent = new Intent(getContext(), SearchResultActivity.class);
        intent.putExtra("keyword", keyword);
        getActivity().startActivity(intent);
    }

    /**
     * Matching is by exact string, so "cat" and "cat " are separate entries. A keyword already
     * present is neither moved nor saved again. A new one is appended, and the whole list is
     * written back as JSON with commit, which writes synchronously.
     */
    private synchronized void addHistory(String keyWord) {
        if (!history.contains(keyWord)) {
            history.add(keyWord);
            SharedPreferences sp = getActivity().getSharedPreferences(sp_key, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(sp_history, JSON.toJSONString(history));
            editor.commit();
        }
    }
}
