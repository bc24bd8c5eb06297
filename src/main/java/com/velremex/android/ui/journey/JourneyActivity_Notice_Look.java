/*
 * Shows a journey notice read-only: setView copies the name, time and content string extras from
 * the launching intent into three text views.
 */
package com.velremex.android.ui.journey;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velremex.android.ui.FlowActivity;
import com.velremex.android.ui.R;

public class JourneyActivity_Notice_Look extends FlowActivity{

	
	private String name;
	
	private String time;
	
	private String content;
	
	private TextView nametxt,timetxt,contenttxt;
	
	@Override
	public void onClick(View v) {
		
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journey_notice_look);
		setView();
	}

	public void setView() {
		nametxt=(TextView)findViewById(R.id.activity_journey_notice_look_name);
		timetxt=(TextView)findViewById(R.id.activity_journey_notice_look_time);
		contenttxt=(TextView)findViewById(R.id.activity_journey_notice_look_content);
		
		// A missing extra gives null here, which setText displays as empty text.
		name=getIntent().getStringExtra("name");
		time=getIntent().getStringExtra("time");
		content=getIntent().getStringExtra("content");
		nametxt.setText(name);
		timetxt.setText(time);
		contenttxt.setText(content);
		
	}
}
