/*
 * Keeps one shared instance and the latest Context passed to getIntance; initApk uses that Context
 * to open and close a bundled asset, ignoring any failure.
 */
package com.wellebex.tool;

import android.content.Context;

/**
 * 支付宝支付
 *
 */
public class AplyManager {
	static Context context; 
	 private static AplyManager instance=null; 
	 public static AplyManager getIntance(Context ct){ 
		 if( instance==null)
			 instance=new AplyManager(ct);
		 context=ct;
		 return instance;
	 }
	 public AplyManager(Context ct){

	 }
	 public void initApk(){
		 try{
			 context.getAssets().open("Alipay.apk").close();
		 }catch(Exception ex){
			 
		 }
	 }
}
