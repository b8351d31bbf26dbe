/*
 * Creates files under a Drcom directory on external storage and returns their full paths, making
 * any missing parent directories first.
 */
package com.lib.drcomws.dial.Tool;

import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;

public class LogfileTool {
	/**
	 * Names the file from the current time as the year followed by two-digit month, day, hour and
	 * minute, so every call within the same minute returns the same existing file.
	 */
	public String getFilePath(String filedirname){
		String filepath = Environment.getExternalStorageDirectory().toString()+"/Drcom"+"/"+filedirname +"/";
		//获得当前时间
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so one is added; the "00" format pads single digits,
		// e.g. month 3 becomes "03".
		int month = cal.get(Calendar.MONTH)+1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour=cal.get(Calendar.HOUR_OF_DAY);
		int min=cal.get(Calendar.MINUTE);
		DecimalFormat df = new DecimalFormat("00");
		//build file
		String fileName = df.format(year)+df.format(month)+df.format(day)+df.format(hour)+df.format(min)+".txt";
		File path = new File(filepath);
		File file = new File(filepath+fileName);
		// Creation errors are swallowed, so the returned path may name a file that was never
		// created.
		try {
			if (!path.exists()) {
			path.mkdirs();
			}
			if(!file.exists()){
				file.createNewFile();
			}
		} catch (Exception e) {
		}
		return filepath+fileName;
	}
	/**
	 * Same directory and file creation as getFilePath, but with a caller-given file name.
	 */
	public String newFile(String fileDirName,String fileName){
		String filepath = Environment.getExternalStorageDirectory().toString()+"/Drcom"+"/"+fileDirName +"/";
		File path = new File(filepath);
		File file = new File(filepath+fileName);
		try {
			if (!path.exists()) {
			path.mkdirs();
			}
			if(!file.exists()){
				file.createNewFile();
			}
		} catch (Exception e) {
		}
		return filepath+fileName;
	}
}
