/*
 * Process-wide singleton that loads the dc_sdk native library, then on first initalize reads
 * dcloud.xml into string resources and upgrade SQL names, hands the license and ini assets to
 * DcNative, and opens the database named after the native server name. These steps run in that
 * order and stop at the first failure, leaving later state null. Other services reach the
 * database, package name, version, device id and a lazily built request header through
 * getInstance. AuthService clears the header with setHeader(null) when a token is set or removed.
 */
package com.gardavex.service;

import android.content.Context;
import android.content.pm.PackageManager;

import com.gardavex.database.DcSQLiteDatabase;
import com.gardavex.database.DcSQLiteOpenHelper;
import com.gardavex.database.DcSqlFactory;
import com.gardavex.factory.HeaderFactory;
import com.gardavex.jni.DcNative;
import com.gardavex.util.DatabaseUtil;
import com.gardavex.util.DeviceUUIDUtil;
import com.gardavex.util.StringUtil;
import com.gardavex.util.XmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/** 
 * 该类描述 系统初始化的服务
 */
public class DcCoreService {
	static {
		System.loadLibrary("dc_sdk");
	}
	
	private static final String XML_NAME="dcloud.xml";
	private static final String LIC_NAME="dcloud.lic";
	private static final String DIC_NAME="dcloud.ini";
	
	private Context context=null;
	private DcSQLiteDatabase database=null;
	private String header=null;
	//系统的包名
	private String applictionId=null;
	//系统的版本号
	private String version="0";
	//系统内部产生的设备指纹
	private String deviceId=null;
	
	private HashMap<String,String> resourceMap=new HashMap<String, String>();
	//key为要升级到的version，value为需要执行的sql语句列表
	private HashMap<Integer,String[]> upgradeSqlMap=new HashMap<Integer, String[]>();
	
	private DcCoreService(){}
	
	public static DcCoreService coreService=new DcCoreService(); 
	
	public static DcCoreService getInstance(){
		return coreService;
	}
	
	/**
	 * The first call sets context, so every later call does nothing, even after a failed _init;
	 * static synchronized keeps concurrent first calls from both running _init.
	 */
	public synchronized static void initalize(Context context){
		if(DcCoreService.getInstance().getContext()==null){
			DcCoreService.getInstance()._init(context);
		}
	}
	
	private boolean _init(Context context){
		// The application context is kept rather than the caller's, so the singleton does not hold
		// on to a Service or Activity.
		this.context=context.getApplicationContext();
		applictionId=context.getPackageName();
		deviceId=DeviceUUIDUtil.process(context);
		try {
			// On NameNotFoundException version keeps its default "0".
			version=String.valueOf(this.context.getPackageManager().getPackageInfo(applictionId,0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// && short-circuits: if initConfig fails, native setup and the database are skipped and
		// getDatabase returns null; initalize discards this boolean.
		return this.initConfig() && this.initNative() && this.initDatabase(context);
	}
	
	/**
	 * 初始化数据库
	 * @param context
	 */
	public boolean initDatabase(Context context){
		//初始化数据库秘钥
		DcNative.dcGetDBKey(DeviceUUIDUtil.process(this.context));
		
		// The file name is the native server name, an underscore and DB_NAME, e.g. server "abc"
		// gives "abc_dcloud.db", so each server name gets its own database file.
		String dcServerName = DcNative.dcGetServerName();
		String dbName = dcServerName+ "_"  + Constant.DB_NAME; 
		database=new DcSQLiteDatabase(new DcSQLiteOpenHelper(this.context,dbName).getWritableDatabase());
		return true;
	}
	
	/**
	 * 初始化native环境
	 */
	private boolean initNative(){
		// Both assets are read fully before either native call, and a read failure returns false.
		// Success needs both setters to answer exactly "OK"; the config setter is not called if
		// the license setter fails.
		String license="";
		String configIni="";
		try {
			license=StringUtil.inputStream2String(context.getAssets().open(LIC_NAME));
			configIni=StringUtil.inputStream2String(context.getAssets().open(DIC_NAME));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return (DcNative.dcSetLicenseString(license)).equals("OK") &&
		(DcNative.dcSetConfigString(configIni)).equals("OK");
	}
	
	/**
	 * 初始化配置信息。
	 * 读取dcloud.xml中的string资源以及数据库升级用的sql配置。
	 */
	private boolean initConfig(){
		boolean rs=true;
		//读取dcloud.xml
		InputStream instream =null;
		try {
			instream = context.getAssets().open(XML_NAME);
			Document doc=XmlUtil.parseXml(instream);
			Element root=doc.getDocumentElement();
			// Every string element, at any depth, maps its name attribute to its first child's
			// text; elements without children are skipped, and a repeated name keeps the last
			// value.
			NodeList nl = doc.getElementsByTagName("string");
			for(int i=0; i< nl.getLength(); i++){
			 Element tn = (Element)nl.item(i);
			 String key = tn.getAttribute("name");
			 if(tn.getNodeType() == Element.ELEMENT_NODE && tn.hasChildNodes()) {
				 String value = tn.getFirstChild().getNodeValue();
				 resourceMap.put(key, value);
			 }
			}
			//初始化升级用的sql文件
			NodeList upgradeList=root.getElementsByTagName("upgrade");
			// Upgrade SQL is read only when exactly one upgrade element exists; each database
			// child maps its version to its ref names in document order, and a repeated version
			// keeps the last list.
			if(upgradeList!=null && upgradeList.getLength()==1){
				NodeList dbList=((Element)upgradeList.item(0)).getElementsByTagName("database");
				for(int i=0;i<dbList.getLength();i++){
					Element dbNode=(Element)dbList.item(i);
					int version=Integer.valueOf(dbNode.getAttribute("version"));
					NodeList refList = dbNode.getElementsByTagName("ref");
					String[] sqlNameArray=new String[refList.getLength()];
					for(int j=0;j<refList.getLength();j++){
						Element refNode=(Element)refList.item(j);
						String sqlName=refNode.getAttribute("name");
						sqlNameArray[j]=sqlName;
					}
					upgradeSqlMap.put(version, sqlNameArray);
				}
			}
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			rs=false;
		} catch (SAXException e) {
			e.printStackTrace();
			rs=false;
		} catch (IOException e) {
			e.printStackTrace();
			rs=false;
		}finally{
			if(instream!=null){
				try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return rs;
	}
	
	public DcSQLiteDatabase getDatabase(){
		return database;
	}
	
	public Context getContext(){
		return this.context;
	}

	public void setHeader(String header) {
		this.header = header;
	}
	
	/**
	 * Built lazily, with a second null check under the lock so concurrent callers build it once.
	 * The userId is the token of the AUTH_SSO_YES row, or "guest" when there is none; the result
	 * stays cached until setHeader(null).
	 */
	public String getHeader(){
		if(header==null){
			synchronized (this) {
				if(header==null){
					Map<String,String> map=DatabaseUtil.findOne(
							DcSqlFactory.getSql("dc_sql_select_dc_e_token_by_token_type"),
							new String[]{String.valueOf(Constant.AUTH_SSO_YES)});
					if(map.size()>0 && map.containsKey("token")){
						String userId=map.get("token");
						String newHeader=HeaderFactory.createHeader(userId, this.applictionId);
						this.setHeader(newHeader);
			 		}else{
			 			String newHeader=HeaderFactory.createHeader("guest", this.applictionId);
						this.setHeader(newHeader);
			 		}
				}
				
			}
			
		}
		return header;
	}

	/**
	 * Closes the database but leaves context set, so initalize will not run _init again in this
	 * process.
	 */
	public void onDestory(){
		if(this.database!=null && this.database.isOpen()){
			this.database.close();
		}
	}
	
	public String getApplicationId() {
		return applictionId;
	}
	
	public String getResource(String key){
		return resourceMap.get(key);
	}
	
	public HashMap<String,String> getResourceMap(){
		// Returns a copy so callers cannot alter the shared map; getUpgradeSqlMap, by contrast,
		// returns the live map.
		return (HashMap<String,String>) resourceMap.clone();
	}

	public String getVersion() {
		return version;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public HashMap<Integer, String[]> getUpgradeSqlMap() {
		return upgradeSqlMap;
	}
}
