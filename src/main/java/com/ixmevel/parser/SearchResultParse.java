/*
 * Turns the DataList field of a JSON reply into a list of CommonListBean objects with fastjson.
 */
package com.ixmevel.parser;

import com.alibaba.fastjson.JSON;
import com.ixmevel.model.CommonListBean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultParse extends BaseParser<List<CommonListBean>>{

	@Override
	public List<CommonListBean> parseJSON(String jsonData) throws JSONException {
		List<CommonListBean> data = null;
		JSONObject object = new JSONObject(jsonData);
		String datalist = object.getString("DataList");
		// An empty string or an empty array leaves data null. Callers then get null, not an empty
		// list, and must check for it.
		if(!"".equals(datalist) && !"[]".equals(datalist)){
			data = JSON.parseArray(datalist, CommonListBean.class);
		}
		return data;
	}

}
