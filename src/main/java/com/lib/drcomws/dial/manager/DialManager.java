/*
 * Gives callers one shared dial object. getInstance builds it once under double-checked locking.
 * The constructor runs initDial with log level 2 and the test environment off, so callers get an
 * initialised instance without calling initDial. Every public method only forwards to the same
 * BaseDial method and adds no behaviour of its own.
 */
package com.lib.drcomws.dial.manager;

import android.content.Context;

import com.lib.drcomws.dial.Obj.LoginInfo;
import com.lib.drcomws.dial.interfaces.IGetProtalinfoListener;
import com.lib.drcomws.dial.interfaces.IStateChangeListener;
import com.lib.drcomws.dial.interfaces.onLoginListener;
import com.lib.drcomws.dial.interfaces.onLogoutListener;

public class DialManager extends BaseDial {

	/**
	 * Volatile, so a thread that skips the lock in getInstance sees a fully built object, never
	 * one still under construction.
	 */
	private static volatile DialManager singleDial = null;

	/**
	 * 双重检查加锁，防止多个线程多次new出实例来
	 * 单例化 防止线程进入过乱
	 */
	public static DialManager getInstance(Context context) {
		if (singleDial == null) {
			synchronized (DialManager.class) {
				if (singleDial == null) {
					// The Context from the first call is the one kept; contexts passed on later
					// calls are ignored.
					singleDial = new DialManager(context);
				}
			}
		}
		return singleDial;
	}
	
	private DialManager(Context context) {
		super(context);
		super.initDial(2, false);
	}

	@Override
	public String getVersion() {
		return super.getVersion();
	}
	
	@Override
	public void writeDialLog(String path) {
		super.writeDialLog(path);
	}
	
	@Override
	public void login(LoginInfo login, onLoginListener l) {
		super.login(login, l);
	}

	@Override
	public void logout(onLogoutListener listener) {
		super.logout(listener);
	}

	@Override
	public void setStateChangeListener(IStateChangeListener listener) {
		super.setStateChangeListener(listener);
	}
	
	@Override
	public void setProtalinfoListener(IGetProtalinfoListener listener) {
		super.setProtalinfoListener(listener);
	}

	@Override
	public void unRegistListener(Context context) {
		super.unRegistListener(context);
	}

	@Override
	public void Destory() {
		super.Destory();
	}
	
	@Override
	public void setReflashStatusInBackground(boolean mIsReflashStatusInBackground){
		super.setReflashStatusInBackground(mIsReflashStatusInBackground);
	}
	
	@Override
	public double getRemainingSum(){
		return super.getRemainingSum();
	}
	
	@Override
	public void setRefreshStatusTime(long time) {
		super.setRefreshStatusTime(time);
	}
	
	@Override
	public void setStrGateway(String gateway){
		super.setStrGateway(gateway);
	}
}
