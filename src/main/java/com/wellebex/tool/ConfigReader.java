/*
 * Reads the raw resource R.raw.system into a Properties object when constructed and answers
 * lookups by key.
 */
package com.wellebex.tool;

import android.content.Context;

import com.wellebex.team.R;

import java.io.InputStream;
import java.util.Properties;

/**
 * 读配置文件
 *
 */
public class ConfigReader {
	private Context context;
	private Properties properties;
	private static ConfigReader instance = null;

	public static ConfigReader getInstance(Context context) {
		if (instance == null)
			instance = new ConfigReader(context);
		return instance;
	}

	public ConfigReader(Context context) {
		this.context = context;
		init();
	}

	private void init() {
		try {
			// Created before loading, so a failed read leaves it empty and getValue returns null
			// for every key.
			properties = new Properties();
			InputStream cins = context.getResources().openRawResource(
					R.raw.system);
			properties.load(cins);
			cins.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getValue(String pname) {
		return properties.getProperty(pname);
	}

}
