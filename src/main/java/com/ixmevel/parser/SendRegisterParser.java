/*
 * Takes the DataList field from a JSON reply and maps it to SendRegisterBean objects with
 * fastjson.
 */
package com.ixmevel.parser;

import com.alibaba.fastjson.JSON;
import com.ixmevel.model.SendRegisterBean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendRegisterParser extends BaseParser<List<SendRegisterBean>>{
	@Override
	public List<SendRegisterBean> parseJSON(String jsonData) throws JSONException {
		List<SendRegisterBean> data = null;
		JSONObject object = new JSONObject(jsonData);
		String datalist = object.getString("DataList");
		// When DataList is "" or "[]", parsing is skipped and null is returned. A missing DataList
		// throws JSONException from getString.
		if(!"".equals(datalist) && !"[]".equals(datalist)){
			data = JSON.parseArray(datalist, SendRegisterBean.class);
		}
		
		return data;
	}

}
