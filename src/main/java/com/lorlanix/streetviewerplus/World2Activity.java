/*
 * Hosts two fragment tabs, a list and a search, whose labels are Japanese or English depending on
 * the configured locale, plus a button that closes the screen. MoveMap lets callers open
 * MapsActivity on a chosen panorama in mode 1, saving the id to preferences first.
 */
package com.lorlanix.streetviewerplus;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;

public class World2Activity extends FragmentActivity implements TabHost.OnTabChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_world2);

		FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.container);

		// Unlike a substring test, this compares the language code exactly, so only "ja" gives
		// Japanese labels.
		String language = getResources().getConfiguration().locale.getLanguage();
		// Tab追加
		String tab1text;
		if(language.equals("ja")){
			tab1text = "世界遺産リスト";
		}else{
			tab1text = "List - World Heritage";
		}
		// The tab tag is the label itself, so tag values differ between Japanese and English.
		TabHost.TabSpec tabSpec1 = tabHost.newTabSpec(tab1text);
		tabSpec1.setIndicator(tab1text);
		tabHost.addTab(tabSpec1, ListFragment.class, null);

		// Tab追加
		String tab2text;
		if(language.equals("ja")){
			tab2text = "世界遺産検索";
		}else{
			tab2text = "Search - World Heritage";
		}
		TabHost.TabSpec tabSpec2 = tabHost.newTabSpec(tab2text);
		tabSpec2.setIndicator(tab2text);
		tabHost.addTab(tabSpec2, SearchFragment.class, null);

		tabHost.setOnTabChangedListener(this);

	    ImageButton imgbtn5 = (ImageButton)findViewById(R.id.imgbtn5) ;
	    imgbtn5.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View v) {
	     	 World2Activity.this.finish();
	      }
	    });
	}

	/**
	 * Only logs the new tab tag; switching tabs is handled by the FragmentTabHost itself.
	 */
	public void onTabChanged(String tag) {
		Log.d("onTabChanged", "tabId: " + tag);
	}
	
	/**
	 * Works like UnderwaterActivity.MoveMap, but the caller supplies the name and the mode sent is
	 * 1.
	 */
	public void MoveMap(String id,String Name) {

		Intent intent = new Intent(this, MapsActivity.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("PanoramaID", id);
		intent.putExtra("Name", Name);
		intent.putExtra("Mode", 1);
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
		.edit().putString("PanoramaID", id).commit();
		this.setResult(RESULT_OK, intent);
		startActivity(intent);

	}

}
