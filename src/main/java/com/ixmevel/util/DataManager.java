/*
 * Holds process-wide mutable state as public static fields: endpoints, key strings, cached JSON
 * lists, device and version values and running flags. Other code reads and writes these directly,
 * with no locking apart from the Vector-backed host lists. Three formatting helpers sit alongside:
 * GetName takes the last slash-separated segment of a path, GetByteStr renders a byte count in B,
 * K or M with two decimals, and getTimeStr shows milliseconds as minutes and seconds. The two
 * contact lists stay null until a DataManager instance is constructed.
 */
package com.ixmevel.util;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Silences the lint warning raised because getTimeStr builds a SimpleDateFormat without an
 * explicit locale.
 */
@SuppressLint("SimpleDateFormat")
public class DataManager {
	/**
	 * Stays null until the constructor runs; each new instance replaces this list and
	 * contactlistSender with empty lists, dropping what they held.
	 */
	public static ArrayList<HashMap<String, Object>> contactlist;

	public static ArrayList<HashMap<String, Object>> contactlistSender;

	public static HostClass _HostClass;

	public static AlarmManager am;

	public static AlarmManager am2;

	public static Context context;

	public static
	Boolean IxmevelActivityRun=false;
	public static
	Boolean IxmevelServiceRun=false;
	public static
	Boolean CustomActRun=false;

	public static String ShareType="";

	/**
	 * Starts null, unlike ADlist1 and SysCommentList, which start as empty arrays, so readers must
	 * check for null before iterating.
	 */
	public static JSONArray TuijianList;

	public static final String DT_GetRenWu = "GetRenWu";
	public static final String DT_MBalanceAndJifen = "MBalanceAndJifen";
	public static final String DT_MUpdateJifen = "MUpdateJifen";


	/**
	 * These three endpoints share one URL. Because they are not final, any of them can be
	 * repointed at runtime.
	 */
	public static
	String FileUpLoad="http://r4.media.example:8021/MediaUpload";
	public static
	String PhotoUrl="http://r4.media.example:8021/MediaUpload";
	public static
	String WatchUrl="http://r4.media.example:8021/MediaUpload";
	public static
	String WebViewUrl="http://api.service.example:8011/";
	public static
	String GlsPath="";
	public static
	String SMSUrl="http://www.service.example:8080/RegAct/GetRegCode";
	public static
	String LoginUrl="http://www.service.example:8080/RegAct/UserLogin";
	public static
	String AddUrl="http://www.service.example:8080/ADlist/GetADlist";
	public static
	String MainServerUrl="http://www.service.example";
	public static
	String CallServerUrlAndPort="http://www.service.example:8082/";
	public static
	String RegisterUrl="http://api.service.example:7456/App_Service/";
	public static
	String OrderUrl="http://www.service.example:8080/ReservationAct/Reservation";

	public static
	String TuijianUrl="http://api.service.example:7456/App_Service/GetCommentList";

	/**
	 * Ends with '?', so a query built from the key fields below, joined with EQUAL and AND, can be
	 * appended directly; the same holds for the other '?'-terminated URLs.
	 */
	public static
	String FragmentDataUrl="http://api.service.example:7456/App_Service/GetClassCommentList?";


	public static
	String CollectionAddUrl="http://api.service.example:7456/App_Service/CollectionAdd?";
	public static
	String CommentListHost="api.service.example";
	/**
	 * Declared final, unlike most endpoints here, so it cannot be reassigned at runtime.
	 */
	public static final
	String oriActionReUrl="http://www.service.example:8081";

	/**
	 * Vector methods are synchronized, so single add or get calls on these host lists are
	 * thread-safe. The ArrayList fields carry no such guarantee, and iterating either kind still
	 * needs external locking.
	 */
	public static
	Vector<HostClass> GlsList = new Vector<HostClass>();
	public static
	Vector<HostClass> WebList = new Vector<HostClass>();
	public static
	ArrayList<List_partData> List_part = new ArrayList<List_partData>();
	public static
	ArrayList<RecordListData> RecordList = new ArrayList<RecordListData>();
	public static
	ArrayList<ContactData> Contact_List = new ArrayList<ContactData>();
	static final public
	String actionUrl ="http://api.portal.example/do.aspx?";

	/**
	 * These key strings, like EQUAL and AND, are not final, so an assignment changes them for
	 * every later reader in the process.
	 */
	public static
	String USERID = "userid";
	public static
	String USERNAME = "username";
	public static
	String NEWPWD = "pwd";
	public static
	String OLDPWD = "pwdCheck";
	public static
	String IIS = "iis";
	public static
	String PAGE = "page";
	public static
	String FENSHU = "fenshu";
	public static
	String SHUOMING = "shuoming";
	public static
	String VERSION = "Version";
	public static
	String SYS = "Sys";
	public static
	String COLLECTIONID = "id";
	public static
	String EQUAL = "=";
	public static
	String AND = "&";
	public static
	String UserInfoUrl = "http://api.service.example:7456/App_Service/CentreElderly?";
	public static
	String ModifyPasswordUrl = "http://api.service.example:7456/App_Service/RevisedData?";
	public static
	String SignUrl = "http://api.service.example:7456/App_Service/Integral?";
	public static
	String CollectionUrl = "http://api.service.example:7456/App_Service/Collection?";
	public static
	String CollectionDelUrl = "http://api.service.example:7456/App_Service/CollectionDel?";
	public static
	String ScoreRecordUrl = "http://api.service.example:7456/App_Service/DianshRecord?";
	public static
	String ConsumeUrl = "http://api.service.example:7456/App_Service/XiaoFeiRecord?";
	public static
	String GetVersionUrl = "http://api.service.example:7456/App_Service/GetVersion";
	public static
	String UpLoadFileUrl = "http://api.service.example:7456/App_Service/FileUpload";
	public static
	String UploadPhotoUrl = "http://api.service.example:7456/App_Service/FileUpload";
	public static
	String Balance = "";
	public static
	String Total = "";
	public static
	String Cost = "";
	public static
	JSONArray ADlist1 = new JSONArray();
	public static
	JSONArray SysCommentList = new JSONArray();
	/**
	 * This is a boxed Long, so comparing it to another Long with == checks identity rather than
	 * value outside the small cached range.
	 */
	public static
	Long UpdateTime = (long) 0;
	public static
	long uninstall_Id = -1;
	public static
	boolean setupLock = false;
	public static
	Vector<HostClass> RiaList = new Vector<HostClass>();
	public static
	Vector<String> MainHost = new Vector<String>();

	public static Boolean UserOnline=false;

	public static
	long SID=0;
	public static String deviceid="";
	public static String tel = "";
	public static String tel2 = "";
	public static String imei = "";
	public static String imsi = "";
	public static
	String RegisterNum="";
	public static
	String RegisterNumRe="";
	public static
	String verC="";
	public static
	String LatestVer="";
	public static
	String VerNow="";
	public static
	int VerNowCode=0;
	public static
	String SN="";
	public static
	String VerUrl="";
	public static
	int MainActiveState=0;
	public static
	boolean needReg=false;
	public static
	boolean isvertical=true;
	public static
	String UpdateUrl="";
	public static
	int WindowH=0;
	public static
	int useRiaListNow=-1;
	public static
	int RiaTryTime=0;
	public static
	int regtype=0;
	public static
	int mainView=0;
	public static
	String ConfigStr="";
	public static
	int ShowState=0;
	public static
	int SyncMod=0;
	public static
	int SendType=-1;
	public static Boolean RegResume=false;
	public static
	String RegUrl="";
	public static
	boolean isFriststart=false;

	public static String FENLEI = "fenlei";
	public static String ORIGINAL = "original";

	public static final String SEND_INVITE_CODE_URL= "http://api.service.example:7456/App_Service/WrietInvite?";

	public static final String Weinxin_APP_ID= "YOUR_WEIXIN_APP_ID";

	/**
	 * 首页-表白
	 */
	public static List<JSONObject> list_biaobai = new ArrayList<JSONObject>();
	/**
	 * 首页-道歉
	 */
	public static List<JSONObject> list_daoqian = new ArrayList<JSONObject>();
	/**
	 * 首页-鹅搞你
	 */
	public static List<JSONObject> list_egao = new ArrayList<JSONObject>();
	/**
	 * 首页-祝福
	 */
	public static List<JSONObject> list_zhufu = new ArrayList<JSONObject>();
	/**
	 * 首页-网友推荐
	 */
	public static List<JSONObject> list_wangyoutuijian = new ArrayList<JSONObject>();
	/**
	 * 首页-发现
	 */
	public static List<JSONObject> list_faxian = new ArrayList<JSONObject>();
	/**
	 * 首页-节日
	 */
	public static List<JSONObject> list_jieri = new ArrayList<JSONObject>();

	public static JSONArray tuijianArray  = null;

		/**
	 * 初始加载数据 首页-表白
	 */
	public static List<JSONObject> list_biaobai_first = new ArrayList<JSONObject>();
	/**
	 * 初始加载数据首页-道歉
	 */
	public static List<JSONObject> list_daoqian_first = new ArrayList<JSONObject>();
	/**
	 * 初始加载数据首页-鹅搞你
	 */
	public static List<JSONObject> list_egao_first = new ArrayList<JSONObject>();
	/**
	 * 初始加载数据 首页-祝福
	 */
	public static List<JSONObject> list_zhufu_first = new ArrayList<JSONObject>();
	/**
	 * 初始加载数据 首页-网友推荐
	 */
	public static List<JSONObject> list_wangyoutuijian_first = new ArrayList<JSONObject>();
	/**
	 * 初始加载数据 首页-发现
	 */
	public static List<JSONObject> list_faxian_first = new ArrayList<JSONObject>();
	/**
	 * 初始加载数据 首页-节日
	 */
	public static List<JSONObject> list_jieri_first = new ArrayList<JSONObject>();

	public static String commid = "";

	/**
	 * This is an instance constructor that only resets the two static contact lists, so
	 * constructing a second DataManager discards both lists' contents.
	 */
	public DataManager(){
		contactlist=new ArrayList<HashMap<String, Object>>();
		contactlistSender=new ArrayList<HashMap<String, Object>>();
	}
    /**
     * Returns the text after the last '/', so "/sdcard/a/b.mp3" gives "b.mp3" and a path with no
     * slash comes back whole. Because split drops trailing empty strings, "dir/sub/" gives "sub".
     * path must not be null.
     */
    static public String GetName(String path){
		String[] temp = path.split("/");
		return temp[temp.length-1];
	}
    /**
     * Picks the unit with integer division: for 1536 bytes, 1536/1024 = 1 > 0 but 1536/1024/1024 =
     * 0, so it prints "1.50 K". 3,145,728 bytes prints "3.00 M". The "###.00" pattern always shows
     * two decimals and no leading zero, so 0 bytes prints ".00 B". Negative counts pass neither
     * test and print in bytes.
     */
    static public String GetByteStr(long bytes){
		String temp;
		DecimalFormat df=new DecimalFormat("###.00");
    	if (bytes/1024/1024>0){
    		temp=df.format(bytes*1.0/1024*1.0/1024*1.0)+" M";
    	}
    	else if (bytes/1024>0){
    		temp=df.format(bytes*1.0/1024*1.0)+" K";
    	}
    	else{
    		temp=df.format(bytes)+" B";
    	}
    	return temp;
    }

	/**
	 * 是好友还是陌生人 false 为陌生人 true为好友
	 */
	public static boolean is_friend_flag = false;



	/**
	 * Formats millis as an instant's minute and second fields in the default time zone, so the
	 * hour is dropped: 65,000 ms prints "01:05" and 3,725,000 ms prints "02:05". A zone offset
	 * that is not a whole number of hours adds its leftover minutes.
	 */
	public static String getTimeStr(long millis){
		 SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
	     return formatter.format(millis);
	}

}
