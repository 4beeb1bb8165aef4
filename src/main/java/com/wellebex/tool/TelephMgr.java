/*
 * Wraps the telephony system service to read the device ID and subscriber ID, returning empty
 * strings instead of null; a shared instance keeps whichever context first created it.
 */
package com.wellebex.tool;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephMgr {
	private Context ct;
	private TelephonyManager telemrg;
	private static TelephMgr instance;
	
	public TelephMgr(Context pact)
	{
		ct = pact;
		telemrg = (TelephonyManager) ct
		.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	/**
	 * Later calls ignore their context argument once the instance exists.
	 */
	public static TelephMgr getInstance(Context ct)
	{		
		if(instance == null)
		{
			instance = new TelephMgr(ct);
		}
		
		return instance;
	}
	
	public String GetIMEI()
	{
		String value = telemrg.getDeviceId();
		// Callers get "" rather than null.
		if(value == null)
			value = "";
		
		return value;
	}
	
	public String getSubscriberId(){
		String value = telemrg.getSubscriberId();
		if(value == null)
			value = "";
		
		return value;
	}
	

}
