/*
 * Screen for writing a journey notice: setView binds the two type images and the text field and
 * sets up the top bar with a publish button. onClick treats the two images as a pair of exclusive
 * checks and records 0 for general or 1 for urgent in typeId. The left bar button closes the
 * screen, and the right one reads the text into content and posts message 1 to the handler.
 */
package com.velremex.android.ui.journey;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.velremex.android.ui.FlowActivity;
import com.velremex.android.ui.R;

public class JourneyActivity_Notice_Publish extends FlowActivity{

	private ImageView generalImg,urgencyImg;
	
	private EditText txtcontent;
	
	private String content;
	
	private int typeId = 0;
	
	private int code;
	
	private String role;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journey_notice_publish);
		setView();
		
	}

	public void setView() {
		generalImg=(ImageView)findViewById(R.id.activity_journey_notice_publish_general_img);
		urgencyImg=(ImageView)findViewById(R.id.activity_journey_notice_publish_urgency_img);
		txtcontent=(EditText)findViewById(R.id.activity_journey_notice_publish_content);
		setTitleText("发布公搞");
		enableLeftButtonText();
		enableRightButtonText("发布");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity_journey_notice_publish_general_img:
			generalImg.setImageResource(R.drawable.check_select);
			urgencyImg.setImageResource(R.drawable.check_normal);
			typeId = 0;
			break;
		case R.id.activity_journey_notice_publish_urgency_img:
			urgencyImg.setImageResource(R.drawable.check_select);
			generalImg.setImageResource(R.drawable.check_normal);
			typeId = 1;
			break;
		case R.id.head_top_bar_left:
			this.finish();
			break;
		case R.id.head_top_bar_right:
			// Removes every space character, so text made only of spaces becomes empty; tabs and
			// newlines stay.
			content=txtcontent.getText().toString().replace(" ", "");
			
			handler.sendEmptyMessage(1);


			break;
		}
		
	}
	
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg){
		}
	};

}
