package com.lorlanix.streetviewerplus;

import android.os.Bundle;

/**
 * The indoor panorama places, listed and opened the way UnderwaterActivity does its own.
 */
public class IndoorViewActivity extends UnderwaterActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mPhp = "mapIndoor.php";
		super.onCreate(savedInstanceState);
	}
}
