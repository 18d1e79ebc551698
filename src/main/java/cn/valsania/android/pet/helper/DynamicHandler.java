/*
 * Turns a JSON response body into Dynamic data on the inherited resp. An array becomes a
 * List<Dynamic>, an object with pageNumber or pageSize becomes a Page<Dynamic>, and any other
 * object becomes one Dynamic. The inherited isArray flag, not the text, decides between array and
 * object. Every path ends in parseDynamic, which lifts out the nested arrays before binding each
 * object.
 */
package cn.valsania.android.pet.helper;

import cn.valsania.android.pet.model.Affix;
import cn.valsania.android.pet.model.Comment;
import cn.valsania.android.pet.model.Dynamic;
import cn.valsania.android.pet.util.ErrType;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.Page;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态数据解析
 * 1、数组数据解析，单个数据解析
 * 2、分页数据解析
 *
 */
public abstract class DynamicHandler extends NetDataHandler<Dynamic> {

    public DynamicHandler() {
        super(Dynamic.class);

    }

    @Override
    public void parseDatas(String data) {
        if (isArray) {
            List<Dynamic> list = parseArray(data);
            resp.setData(list);
        } else {
            JSONObject jsonObject = JSON.parseObject(data);
            // Either key alone is enough: an object with only pageSize is still treated as a page,
            // and parsePage then needs all four counters.
            if (jsonObject.containsKey("pageNumber") || jsonObject.containsKey("pageSize")) {
                parsePage(jsonObject);
            } else {
                Dynamic dynamic = parseDynamic(jsonObject);
                resp.setData(dynamic);
            }
        }
    }

    public List<Dynamic> parseArray(String data) {
        JSONArray jsonArray = JSON.parseArray(data);
        int size = jsonArray.size();
        List<Dynamic> dynamicList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            Dynamic dynamic = parseDynamic(jsonArray.getJSONObject(i));
            dynamicList.add(dynamic);
        }
        return dynamicList;
    }

    public void parsePage(JSONObject jsonObject) {
        try {
            // getInteger returns a boxed Integer, so a missing counter throws when unboxed into an
            // int. The catch below then records a parse error on resp instead of setting data.
            int totalPage = jsonObject.getInteger("totalPage");
            int pageSize = jsonObject.getInteger("pageSize");
            int pageNumber = jsonObject.getInteger("pageNumber");
            int totalRow = jsonObject.getInteger("totalRow");
            String lstr = jsonObject.getString("list");
            List<Dynamic> list = parseArray(lstr);
            Page<Dynamic> page = new Page<>(list, pageNumber, pageSize, totalPage, totalRow);
            resp.setData(page);
        } catch (Exception e) {
            resp.setErrType(ErrType.parse);
            resp.setErr("分页数据解析错误");
        }
    }

    /**
     * Changes the given object: link, affixs and comments are removed, so Dynamic is bound only
     * from the remaining fields. The two arrays are then parsed into Affix and Comment lists, and
     * an absent array leaves its setter uncalled.
     */
    private Dynamic parseDynamic(JSONObject jsonObject) {
        JSONArray affix = null;

        if (jsonObject.containsKey("link")) {
            jsonObject.getJSONObject("link");
            jsonObject.remove("link");
        }

        if (jsonObject.containsKey("affixs")) {
            affix = jsonObject.getJSONArray("affixs");
            jsonObject.remove("affixs");
        }

        JSONArray comments = null;
        if (jsonObject.containsKey("comments")) {
            comments = jsonObject.getJSONArray("comments");
            jsonObject.remove("comments");
        }

        Dynamic dynamic = JSON.parseObject(jsonObject.toJSONString(), Dynamic.class);

        if (affix != null) {
            List<Affix> affixes = JSON.parseArray(affix.toJSONString(), Affix.class);
            dynamic.setAffixes(affixes);
        }

        if (comments != null) {
            List<Comment> commentList = JSON.parseArray(comments.toJSONString(), Comment.class);
            dynamic.setComments(commentList);
        }

        return dynamic;
    }
}
