/*
 * An Application subclass that holds six static CommonListBean lists shared by the whole process;
 * they start empty on each launch and any code can read or change them.
 */
package com.ixmevel.util;

import android.app.Application;

import com.ixmevel.model.CommonListBean;

import java.util.ArrayList;
import java.util.List;

public class IxmevelApplication extends Application {
	public IxmevelApplication() {
		super();
	}

	/**
	 * All six lists are static and mutable, with no locking, and they live only as long as the
	 * process.
	 */
	public static List<CommonListBean> tuijianList = new ArrayList<CommonListBean>();
	public static List<CommonListBean> biaobaiList = new ArrayList<CommonListBean>();
	public static List<CommonListBean> zhfuList = new ArrayList<CommonListBean>();
	public static List<CommonListBean> egaoList = new ArrayList<CommonListBean>();
	public static List<CommonListBean> faxianList = new ArrayList<CommonListBean>();
	public static List<CommonListBean> zhutiList = new ArrayList<CommonListBean>();
	
}
