/*
 * Shows a user's avatar. It reads the key from the intent's "bigFaceKey" extra and makes it a URL,
 * where a key containing a slash is already a URL and any other key is mapped through
 * ImageManager.getURLByIconKey. It then asks the inherited mDownloader to load that URL into the
 * RecyclingImageView.
 */
package com.velremex.android.ui.userinfo;

import android.os.Bundle;
import android.view.View;

import com.velremex.android.common.ImageManager;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;

import org.zw.android.framework.cache.RecyclingImageView;

/**
 * 用户头像显示页面
 */
public final class GravatarActivity extends ParentActivity {
	
	public static final String KEY_GRAVATAR_ID= "_gravatar_key";
	
	private RecyclingImageView gravatar;
	
	private String key;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gravatar);
		display();
	}
	
	public void display(){
		
		key = this.getIntent().getStringExtra("bigFaceKey");
		
		if(key != null){
			
			gravatar = (RecyclingImageView) findViewById(R.id.activity_gravatar_img);
			
			String url;
			
			// For example, "a/b.jpg" is used unchanged, while a bare key "abc" is converted.
			if(key.contains("/")){
				url = key;
			}else{
				url = ImageManager.getURLByIconKey(key);
			}
			
			// R.drawable.start_background is the resource handed to the downloader along with the
			// URL and the target view.
			mDownloader.downloadBitmap(url, gravatar, R.drawable.start_background);
		}
		
	 }

	@Override
	public void onClick(View v) {
	}
}
