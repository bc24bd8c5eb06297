/*
 * Reads an image key from the launching intent's "bigFaceKey" extra and turns it into a URL. A key
 * containing a slash is used as the URL as it stands; any other key goes through
 * ImageManager.getURLByIconKey. The URL is then passed to ImageManager.previewBitmap with this
 * activity.
 */
package com.velremex.android.ui.userinfo;

import android.os.Bundle;
import android.view.View;

import com.velremex.android.common.ImageManager;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;

import org.zw.android.framework.cache.RecyclingImageView;

public final class BigImageActivity extends ParentActivity {
	
	public static final String KEY_GRAVATAR_ID= "_gravatar_key";
	
	private RecyclingImageView gravatar;
	
	private String key;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bigimage);
		display();
	}
	
	@Override
	public void onClick(View v) {

	}
	
	public void display(){
		
		key = this.getIntent().getStringExtra("bigFaceKey");
		
		// Without the extra, nothing is looked up or previewed.
		if(key != null){
			
			gravatar = (RecyclingImageView) findViewById(R.id.activity_bigimage_img);
			
			String url;
			
			if(key.contains("/")){
				url = key;
			}else{
				url = ImageManager.getURLByIconKey(key);
			}
			
			ImageManager.previewBitmap(BigImageActivity.this, url);
		}
		
	 }
}
