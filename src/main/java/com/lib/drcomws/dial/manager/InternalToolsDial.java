/*
 * Gives callers one shared dial object, built lazily under double-checked locking, whose methods
 * forward to BaseDial. Its constructor only hands over the Context and does not call initDial. The
 * initDial override runs the base initDial and then switches on background status refresh. Besides
 * login, logout, listeners and balance, it passes through several more base calls: network check
 * and diagnosis, dial, diagnose and protocol-collect log writing, service-kind lookup by suffix or
 * id, and server-strategy queries and updates. Every override except initDial only calls the base
 * method.
 */
package com.lib.drcomws.dial.manager;

import android.content.Context;

import com.lib.drcomws.dial.Obj.LoginInfo;
import com.lib.drcomws.dial.Obj.ServiceKindInfo;
import com.lib.drcomws.dial.interfaces.IGetProtalinfoListener;
import com.lib.drcomws.dial.interfaces.IStateChangeListener;
import com.lib.drcomws.dial.interfaces.networkCheckCallback;
import com.lib.drcomws.dial.interfaces.onHasDialServerStrategyLinstener;
import com.lib.drcomws.dial.interfaces.onLoginListener;
import com.lib.drcomws.dial.interfaces.onLogoutListener;
import com.lib.drcomws.dial.interfaces.onNerworkDiagnoseListener;

public class InternalToolsDial extends BaseDial {

	@Override
	public void initDial(int logLevel, boolean isTestEnv) {
		super.initDial(logLevel, isTestEnv);
		// Runs after super.initDial, so every initDial made through this class leaves background
		// status refresh switched on, whatever the base call set.
		setReflashStatusInBackground(true);
	}
	
	/**
	 * Volatile, so a thread that skips the lock in getInstance never sees a half-built object.
	 */
	private static volatile InternalToolsDial singleDial = null;

	/**
	 * 双重检查加锁，防止多个线程多次new出实例来
	 * 单例化 防止线程进入过乱
	 */
	public static InternalToolsDial getInstance(Context context) {
		if (singleDial == null) {
			synchronized (InternalToolsDial.class) {
				if (singleDial == null) {
					singleDial = new InternalToolsDial(context);
				}
			}
		}
		return singleDial;
	}
	
	private InternalToolsDial(Context context) {
		// Only stores the Context through the base constructor; initDial is left to a later call.
		super(context);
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
	public void writeNetworkDiagnoseLog(String path) {
		super.writeNetworkDiagnoseLog(path);
	}
	
	@Override
	public void writeProtocolCollectLog(String path) {
		super.writeProtocolCollectLog(path);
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
	public void getAllNetworkStatus() {
		super.getAllNetworkStatus();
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
	public void networkCheck(networkCheckCallback callback) {
		super.networkCheck(callback);
	}

	@Override
	public void networkDiagnose(onNerworkDiagnoseListener listener) {
		super.networkDiagnose(listener);
	}
	
	@Override
	public void stopNetworkDiagnose() {
		super.stopNetworkDiagnose();
	}
	
	@Override
	public ServiceKindInfo getSKIBySuffix(String suffix) {
		return super.getSKIBySuffix(suffix);
	}
	
	@Override
	public ServiceKindInfo getSKIById(String id) {
		return super.getSKIById(id);
	}
	
	@Override
	public double getRemainingSum(){
		return super.getRemainingSum();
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
	public String getCurrentStrategyVersion() {
		return super.getCurrentStrategyVersion();
	}
	
	@Override
	public int hasUpdateServerStrategy(String portalID, onHasDialServerStrategyLinstener listener) {
		return super.hasUpdateServerStrategy(portalID, listener);
	}
	
	@Override
	public boolean setServerStrategy(boolean isUpdate) {
		return super.setServerStrategy(isUpdate);
	}
	
	@Override
	public String getLastStrategyVersion() {
		return super.getLastStrategyVersion();
	}
	
	@Override
	protected void setRefreshStatusTime(long time) {
		super.setRefreshStatusTime(time);
	}
}
