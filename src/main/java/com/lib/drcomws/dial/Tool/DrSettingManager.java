/*
 * Stores and reads gateway settings as files in a DrCom directory on external storage, passing
 * each file's text through DES_Tool with one fixed key string shared by every reader and writer.
 * getInstance hands out one shared instance, which holds only constant names. Per-SSID files named
 * like <ssid>_setting are gathered by getOldParam or getOldParamJSONObject, and each file is read
 * and split into a gateway address and parameter text. saveConfig2 writes a caller-supplied string
 * into setting2_0, which getConfigJsonobj reads back as JSON and whose existence isNeed2Syc
 * checks; saveVerifyConfig and getVerifyConfig keep a separate verify file the same way. Failures
 * are printed or swallowed, so callers get empty or partial results instead of exceptions.
 */
package com.lib.drcomws.dial.Tool;

import android.os.Environment;
import android.util.Log;

import com.lib.drcomws.dial.Obj.NativeParam;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrSettingManager {
	/**
	 * Created by the first getInstance call and reused for every later one.
	 */
	private static DrSettingManager mInstance = null;
	private String Tag = "oldfile";
	/**
	 * Name of the file that saveConfig2 writes, getConfigJsonobj reads and isNeed2Syc checks for.
	 */
	private String CONFIGFILENAME2_0 = "setting2_0";
	private String VERIFY_CONFIGFILENAME = "verify";
	private String FILEPATH = "/DrCom/";
	/**
	 * Separator between the gateway address and the parameter text inside a decoded per-SSID file.
	 */
	private String mSplitor = "#";
	
	
	public static DrSettingManager getInstance(){
		if(mInstance == null){
			mInstance = new DrSettingManager();
		}
		return mInstance;
	}
	/**
	 * 是否需要同步
	 * @return
	 */
	public boolean isNeed2Syc(){
		// Returns true only when setting2_0 is absent, so after a successful saveConfig2 this
		// becomes false.
		boolean need = false;
		String pathName = Environment.getExternalStorageDirectory().toString()+FILEPATH;
		File file = new File(pathName+CONFIGFILENAME2_0);
		if(!file.exists()){
			need = true;
		}
		return need;
	}
	/**
	 * 以流形式读取原文本数据
	 * @return
	 */
	public NativeParam.Param getOldParam(){
		NativeParam.Param param = new NativeParam.Param();
		param.setVer("1.3");
		// 目录下所有文件
		File file = new File(Environment.getExternalStorageDirectory()+FILEPATH);    
		File[] files=file.listFiles();
		// 获取目录下全部文件
		if (files!=null) {
			for(int i = 0;i<files.length;i++) {
				String filename = files[i].getName();
				// Picks names that contain "_setting" after at least one character and contain no
				// ".txt": "campus_setting" yields SSID "campus", while "_setting", "setting2_0",
				// "verify" and "campus_setting.txt" are all skipped.
				if(filename.indexOf(".txt") == -1 && filename.indexOf("_setting") >0){
					String ssid = filename.substring(0, filename.indexOf("_setting"));
					Log.i(Tag, ssid);
					param.addData(getOldGatewayParamsetting(ssid));
				}
			}
		}
		
		return param;
	}
	
	private NativeParam.Data getOldGatewayParamsetting(String ssid){
		// The SSID is set before the file is read, so a failed read still returns a Data that
		// names it.
		NativeParam.Data data = new NativeParam.Data();
		data.setSsid(ssid);
		try {
			String fileName = ssid+"_setting";
			File file = new File(Environment.getExternalStorageDirectory()+FILEPATH,fileName);
			BufferedReader br = new BufferedReader(new FileReader(file));
			StringBuffer sb = new StringBuffer();
			String readline = "";
			try {
				// Lines are joined with no separator, so line breaks in the file never reach the
				// decoder.
				while ((readline = br.readLine())!=null) {
					sb.append(readline);
				}
			} finally {
				br.close();
			}
			String content = sb.toString();
			String tempIpAndParameters = DES_Tool.decodeValue("Dr.COM14", content);
			if(tempIpAndParameters.indexOf(mSplitor)>-1){
				// Text such as "gw#" splits into one element, so strArr[1] throws and the catch
				// returns data holding only the SSID and gateway; a third part after another "#"
				// is ignored.
				String[] strArr = tempIpAndParameters.split(mSplitor);	
				data.setGatewayaddress(strArr[0]);
				data.setParm(strArr[1]);
			}
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * 以流形式读取原文本数据
	 * @return
	 */
	public JSONObject getOldParamJSONObject(){
		JSONObject param = new JSONObject();
		// Any exception leaves param with whatever was put so far, at minimum ver; "data" is added
		// only when the directory could be listed.
		try {
			param.put("ver", "1.3");
			// 目录下所有文件
			File file = new File(Environment.getExternalStorageDirectory()+FILEPATH);    
			File[] files=file.listFiles();
			// 获取目录下全部文件
			if (files!=null) {
				JSONArray dataArray = new JSONArray();
				for(int i = 0;i<files.length;i++) {
					String filename = files[i].getName();
					if(filename.indexOf(".txt") == -1 && filename.indexOf("_setting") >0){
						String ssid = filename.substring(0, filename.indexOf("_setting"));
						Log.i(Tag, ssid);
						// Uses the same name filter and per-file parsing as getOldParam, producing
						// ssid, gatewayAddress and parm keys instead of a Data object.
						dataArray.put(getOldGatewayParamsettingJSONObject(ssid));
					}
				}
				param.put("data", dataArray);
			}
		} catch (Exception e) {
		}
		
		return param;
	}
	
	private JSONObject getOldGatewayParamsettingJSONObject(String ssid){
		JSONObject data = new JSONObject();
		try {
			data.put("ssid", ssid);
			
			String fileName = ssid+"_setting";
			File file = new File(Environment.getExternalStorageDirectory()+FILEPATH,fileName);
			BufferedReader br = new BufferedReader(new FileReader(file));
			StringBuffer sb = new StringBuffer();
			String readline = "";
			try {
				while ((readline = br.readLine())!=null) {
					sb.append(readline);
				}
			} finally {
				br.close();
			}
			String content = sb.toString();
			
			String tempIpAndParameters = DES_Tool.decodeValue("Dr.COM14", content);
			if(tempIpAndParameters.indexOf(mSplitor)>-1){
				String[] strArr = tempIpAndParameters.split(mSplitor);	
				data.put("gatewayAddress", strArr[0]);
				data.put("parm", strArr[1]);
			}
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	public void saveConfig2(String paramstr){
		String paramstrencode="";
		try {
			// If encoding throws, paramstrencode stays empty and the write below still runs,
			// leaving setting2_0 empty.
			paramstrencode = DES_Tool.encode("Dr.COM14", paramstr);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try{    
	        byte [] buf = paramstrencode.getBytes();
	        String pathName = Environment.getExternalStorageDirectory().toString()+FILEPATH;
			File path = new File(pathName);
			File file = new File(pathName+this.CONFIGFILENAME2_0);
	       
			 if (!path.exists()) {
			// mkdir creates only the last directory, so this relies on the external storage root
			// already existing.
			path.mkdir();
			 }
			 if (!file.exists()) {
			file.createNewFile();
			 }     
	        //2：通过流操作文件内容             
	        FileOutputStream fos = new FileOutputStream(file); //写数据是从内存写到 文件系统             
	        try {
	        	// FileOutputStream truncates the file, so each save replaces the previous contents
	        	// rather than appending to them.
	        	fos.write(buf);
	        } finally {
	        	fos.close();
	        }
	    }catch(Exception e){             
	        e.printStackTrace();         
	    }         
	}
	
	public JSONObject getConfigJsonobj(){
		JSONObject configjsonobj = new JSONObject();
		try {
				File file = new File(Environment.getExternalStorageDirectory()+FILEPATH,CONFIGFILENAME2_0);
				BufferedReader br = new BufferedReader(new FileReader(file));
				StringBuffer sb = new StringBuffer();
				String readline = "";
				try {
					while ((readline = br.readLine())!=null) {
						sb.append(readline);
					}
				} finally {
					br.close();
				}
				String content = sb.toString();
				// The decoded text must be a JSON object; a missing file, a decode failure or bad
				// JSON all return the empty object created above.
				content = DES_Tool.decodeValue("Dr.COM14", content);
				configjsonobj = new JSONObject(content);
				return configjsonobj;
			} catch (Exception e) {
				e.printStackTrace();
			}
		return configjsonobj;
	}
	public void saveVerifyConfig(String paramstr){
		String paramstrencode="";
		try {
			// Same encode, write and truncate steps as saveConfig2, aimed at the verify file that
			// getVerifyConfig reads back.
			paramstrencode = DES_Tool.encode("Dr.COM14", paramstr);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try{    
	        byte [] buf = paramstrencode.getBytes();
	        String pathName = Environment.getExternalStorageDirectory().toString()+FILEPATH;
			File path = new File(pathName);
			File file = new File(pathName+this.VERIFY_CONFIGFILENAME);
	       
			 if (!path.exists()) {
			path.mkdir();
			 }
			 if (!file.exists()) {
			file.createNewFile();
			 }     
	        //2：通过流操作文件内容             
	        FileOutputStream fos = new FileOutputStream(file); //写数据是从内存写到 文件系统             
	        try {
	        	fos.write(buf);
	        } finally {
	        	fos.close();
	        }
	    }catch(Exception e){             
	        e.printStackTrace();         
	    }         
	}
	public String getVerifyConfig(){
		String content = "";
		try {
				File file = new File(Environment.getExternalStorageDirectory()+FILEPATH,VERIFY_CONFIGFILENAME);
				BufferedReader br = new BufferedReader(new FileReader(file));
				StringBuffer sb = new StringBuffer();
				String readline = "";
				try {
					while ((readline = br.readLine())!=null) {
						sb.append(readline);
					}
				} finally {
					br.close();
				}
				content = sb.toString();
				// content already holds the raw file text here, so if decoding throws the caller
				// gets that undecoded text; "" comes back only when the file cannot be read.
				content = DES_Tool.decodeValue("Dr.COM14", content);
				return content;
			} catch (Exception e) {
				e.printStackTrace();
			}
		return content;
	}
}
