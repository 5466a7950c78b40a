/*
 * Hosts the app's main screen as four icon-only tabs, each running its own activity from an Intent
 * and tagged "0" to "3" in the order added. onCreate builds the tabs, gives all four the same
 * unselected background, then calls direcionar. direcionar reads the integer extra "local" from
 * the launching Intent and makes that tab index current. Any failure in either step is only
 * logged.
 */
package com.br.vellebex.messenger.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import com.br.vellebex.messenger.R;

public class TabHostActivity extends TabActivity implements TabHost.OnTabChangeListener {

	TabHost tabHost = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost);

		try {

			Resources res = getResources();
			tabHost = getTabHost();
			tabHost.setOnTabChangedListener(this);

			// Adiciona uma nova tab com titulo e gera sua view por um Intent.

			Intent intent = new Intent()
					.setClass(this, MenuPrincipalActivity.class);
			// Tab labels are empty, so each tab shows only its selector drawable.
			TabHost.TabSpec spec = tabHost
					.newTabSpec("0")
					.setIndicator("",
							res.getDrawable(R.drawable.tab0_selector))
					.setContent(intent);

			// Adiciona a tab no nosso tabhost.
			tabHost.addTab(spec);

			intent = new Intent().setClass(this,
					ConfiguracoesActivity.class);
			spec = tabHost.newTabSpec("1")
					.setIndicator("",
							res.getDrawable(R.drawable.tab1_selector))
					.setContent(intent);
			tabHost.addTab(spec);

			intent = new Intent().setClass(this, MaisActivity.class);
			spec = tabHost.newTabSpec("2")
					.setIndicator("",
							res.getDrawable(R.drawable.tab2_selector))
					.setContent(intent);
			tabHost.addTab(spec);

			Intent it = new Intent(this, InfoActivity.class);
			spec = tabHost.newTabSpec("3")
					.setIndicator("",
							res.getDrawable(R.drawable.tab3_selector))
					.setContent(it);
			tabHost.addTab(spec);

			// Configura a cor de fundo para as tabs
			tabHost.getTabWidget().getChildAt(0)
					.setBackgroundResource(R.drawable.tab_bg_unselected);
			tabHost.getTabWidget().getChildAt(1)
					.setBackgroundResource(R.drawable.tab_bg_unselected);
			tabHost.getTabWidget().getChildAt(2)
					.setBackgroundResource(R.drawable.tab_bg_unselected);
			tabHost.getTabWidget().getChildAt(3)
					.setBackgroundResource(R.drawable.tab_bg_unselected);

			// seta o current tab
			this.direcionar();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onTabChanged(String tabId) {

	}

	/**
	 * "local" must be an Integer. Missing extras (getExtras returns null) or a value of another
	 * type throws here and is only logged, and the tab that is already current stays shown; the
	 * splash screen passes 0.
	 */
	public void direcionar() {

		try {

			Intent it = getIntent();

			Object obj = it.getExtras().get("local");
			int ntela = (Integer) obj;
			// seta o current tab
			tabHost.setCurrentTab(ntela);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
