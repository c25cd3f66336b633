/*
 * Shows a single image whose drawable is looked up by the name in the infoimageviewresource extra.
 * getIdentifier returns 0 when no drawable has that name.
 */
package com.smart.remote.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.ElneRix.R;

public class InfoActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infoview);
		
		int botId = this.getResources().getIdentifier(this.getIntent().getStringExtra("infoimageviewresource"), "drawable", this.getPackageName());
		
		final ImageView botImageView = (ImageView) findViewById(R.id.infoimageview);
		botImageView.setImageResource(botId);
		
	}
	
	

}
