/*
 * Turns a JSON response of the form {msg, type, code, datas} into a Resp, binding datas to tClass
 * as one object, a list, or raw text for String. parse records msg, type and code, and only when
 * code is 1 hands datas to parseDatas; any other code becomes a fail error, and malformed JSON
 * becomes a parse error. Subclasses implement callback and may override parseDatas, and the
 * default onErr shows the error as a toast.
 */
package cn.valsania.android.pet.util;

import android.widget.Toast;

import cn.valsania.android.pet.PetsApp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public abstract class NetDataHandler<T> extends AbstractDataHandler<T>{

	/**
	 * Shared handler that ignores results, for calls whose reply is not needed.
	 */
	public static final NetDataHandler<String> def = new NetDataHandler<String>(String.class) {

		@Override
		public void callback(String key, Resp resp) {
        }
	};

	protected Class<T> tClass;

	protected boolean isArray;

	/**
	 * Created once in the constructor and filled in by every parse, so one handler instance keeps
	 * the last response's values.
	 */
	protected Resp<T> resp;

	public NetDataHandler(Class<T> tClass)
	{
		this(tClass, null, false);
	}

	public NetDataHandler(Class<T> tClass,String key)
	{
		this(tClass, key, false);
	}

	public NetDataHandler(Class<T> tClass, boolean isArray) {
		this(tClass, null, isArray);
	}

	public NetDataHandler(Class<T> tClass,String key, boolean isArray)
	{
		this.tClass =tClass;
		this.isArray = isArray;
		resp = new Resp<T>(tClass);
		this.key = key;
	}

	@Override
	public Resp parse(String datas) {

		try {
			String msg, type;
			int code;
			JSONObject jsonObject = JSON.parseObject(datas);
			msg = jsonObject.getString("msg");
			type = jsonObject.getString("type");
			// A missing code makes the Integer unboxing throw, which the catch turns into a parse
			// error.
			code = jsonObject.getInteger("code");

			resp.setMsg(msg);
			resp.setType(type);
			resp.setCode(code);

			if(code == 1){
				if(jsonObject.containsKey("datas")){
					String value = jsonObject.getString("datas");
					// A missing or empty datas leaves the data unset, so a success can carry no
					// data.
					if(value!=null && value.length()>0){
						parseDatas(value);
					}
				} 
			}else{
				resp.setErrType(ErrType.fail);
				resp.setErr(msg);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			resp.setErrType(ErrType.parse);
			System.err.println("error datas:" + datas);
			resp.setErr("数据解析错误");
		}
		return resp;
	}

	@Override
	public abstract void callback(String key, Resp<T> resp);

	@Override
	public void onErr(String key, String err) {
		Toast.makeText(PetsApp.getInstance(), err, Toast.LENGTH_SHORT).show();
	}

	public void parseDatas(String values){
		if(isArray){
			// With isArray the data is a List of tClass cast to T.
			resp.setData((T) JSON.parseArray(values, tClass));
		}else{
			// 针对String.class 特殊处理
			if(tClass == String.class){
				resp.setData((T) values);
			}else{
				resp.setData(JSON.parseObject(values, tClass));
			}
		}
	}

}
