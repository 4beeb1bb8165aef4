/*
 * Shows the help layout with its title set to the help heading; it adds nothing else to
 * CommonActivity.
 */
package com.wellebex.team;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 帮助信息
 */
public class HelpActivity extends CommonActivity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		initUi();
	}
	@Override
	protected void initUi() {
		TextView tv=(TextView) this.findViewById(R.id.normaltitle_tv);
		tv.setText("帮助信息");
		
	}
}
