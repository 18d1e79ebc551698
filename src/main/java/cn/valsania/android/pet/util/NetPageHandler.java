/*
 * Reads paged results: datas must be an object with totalPage, pageSize, pageNumber, totalRow and
 * list, which becomes a Page of tClass items. Any missing or malformed field leaves the data unset
 * and records a parse error instead.
 */
package cn.valsania.android.pet.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public abstract class NetPageHandler<T> extends NetDataHandler<Page<T>> {

	private Page<T> page;

	public NetPageHandler(Class tClass)
	{
		this(tClass, null);
	}

	public NetPageHandler(Class tClass,String key)
	{
		// Passes isArray as true, but parseDatas is overridden, so the flag is not read here.
		super(tClass, key, true);
	}

	@Override
	public void parseDatas(String values){

		try {
			JSONObject jsonObject = JSON.parseObject(values);
			// A missing count makes Integer unboxing throw, which the catch reports as a paging
			// parse error.
			int totalPage = jsonObject.getInteger("totalPage");
			int pageSize =  jsonObject.getInteger("pageSize");
			int pageNumber = jsonObject.getInteger("pageNumber");
			int totalRow = jsonObject.getInteger("totalRow");
			List<T> list = JSON
					.parseArray(jsonObject.getString("list"),  (Class) tClass);

			page = new Page<T>(list, pageNumber, pageSize, totalPage, totalRow);
			resp.setData(page);
		} catch (Exception ex) {
			resp.setErrType(ErrType.parse);
			resp.setErr("分页数据解析错误");
		}
	}
}
