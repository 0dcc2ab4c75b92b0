/*
 * Reads the DataList field of a JSON reply as text with org.json, then has fastjson map that text
 * to a list of DataBean. A missing DataList makes getString throw JSONException.
 */
package com.ixmevel.parser;

import com.alibaba.fastjson.JSON;
import com.ixmevel.model.DataBean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultParser extends BaseParser<List<DataBean>>{

	@Override
	public List<DataBean> parseJSON(String jsonData) throws JSONException {
		List<DataBean> data = null;
		JSONObject object = new JSONObject(jsonData);
		String datalist = object.getString("DataList");
		data = JSON.parseArray(datalist, DataBean.class);
		return data;
	}
	

}
