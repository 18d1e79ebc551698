package cn.valsania.android.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Member;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;
import cn.valsania.android.pet.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 技能标签：从服务器给出的标签中点选，"确定" 后以 "_intent_data_"（ArrayList&lt;String&gt;）返回，由我的页面保存。
 */
public class SkillTagActivity extends BaseActivity {
    FlowLayout tagFlow;
    /**
     * Tags in the order they were picked.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private final List<String> tags = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_tag);
        initTitleBar().setTitle("技能标签").setMenuName("确定").isShowMenu(true)
                .setTitleListener(this);
        tagFlow = findViewById(R.id.skill_tag_list);
        getTags();
    }

    /**
     * The choices come from the server; the member's saved tags are marked afterwards.
     */
    private void getTags() {
        NetUtil.api(WebParams.get("common", "getSkillTags"),
                new NetDataHandler<String>(String.class, true) {
                    @Override
                    public void callback(String msg, Resp resp) {
                        List<String> list = (List<String>) resp.getData();
                        tags.clear();
                        if (list != null) tags.addAll(list);
                        // Chips are drawn with nothing picked first. getMyTags() must run after
                        // tags is filled so that saved tags missing from it can be appended.
                        initTags();
                        getMyTags();
                    }
                });
    }

    /**
     * Marks the member's saved tags; a saved tag that is no longer offered is kept as a choice.
     */
    private void getMyTags() {
        NetUtil.api(WebParams.get("member", "getMemberInfo").addParam("memberId", getMemberId()),
                new NetDataHandler<Member>(Member.class) {
                    @Override
                    public void callback(String msg, Resp resp) {
                        Member member = (Member) resp.getData();
                        // With no member or no saved tags, the first drawing and the current
                        // selection stay as they are.
                        if (member == null || member.getTagList() == null) return;
                        selected.clear();
                        for (String tag : member.getTagList()) {
                            // The contains check keeps tags free of duplicates. A saved tag the
                            // server no longer offers goes at the end of the list.
                            if (!tags.contains(tag)) tags.add(tag);
                            selected.add(tag);
                        }
                        initTags();
                    }
                });
    }

    private void initTags() {
        tagFlow.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 5, 10, 5);
        for (String tag : tags) {
            // Inflated with no parent, so the chip's layout comes from params passed to addView.
            TextView v = (TextView) getLayoutInflater().inflate(R.layout.view_rjx_btn, null);
            v.setText(tag);
            showSelected(v, selected.contains(tag));
            v.setOnClickListener(this::onTagClick);
            tagFlow.addView(v, params);
        }
    }

    private void showSelected(TextView v, boolean isSelected) {
        v.setSelected(isSelected);
        v.setTextColor(getResources().getColor(isSelected ? R.color.main : R.color.txt_black));
    }

    /**
     * The chip's text is its tag (FlowLayout keeps its own layout data in the view tags).
     */
    private void onTagClick(View v) {
        String tag = ((TextView) v).getText().toString();
        if (selected.contains(tag)) {
            // Removes by value. Tapping a chip again later puts it at the end, so order is that of
            // the latest pick.
            selected.remove(tag);
        } else {
            selected.add(tag);
        }
        showSelected((TextView) v, selected.contains(tag));
    }

    @Override
    public void onMenuClick() {
        super.onMenuClick();
        Intent intent = new Intent();
        // putStringArrayListExtra needs an ArrayList, which is why selected is declared as one.
        intent.putStringArrayListExtra("_intent_data_", selected);
        setResult(RESULT_OK, intent);
        finish();
    }
}
