/*
 * Lists convene posts through ConveneListView. It shows either all posts with a search box and a
 * post button, or only the posts of the account passed under "_key_account". Tapping a row hands
 * the post to ConveneDetailActivity through MemoryUtil, and a successful post from
 * ConveneAddActivity reloads the list.
 */
package com.velremex.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velremex.android.AppFlowActivity;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.view.ConveneListView;
import com.velremex.bean.ConvokeBean;
import com.velremex.utils.MemoryUtil;
import com.velremex.utils.StringUtils;
import com.velremex.utils.VelremexUtils;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

@InjectLayout(layout=R.layout.ac_convene_layout)
public final class ConveneActivity extends AppFlowActivity {

	@InjectView(id=R.id.convene_list_view)
	private ConveneListView mListView;
	@InjectView(id=R.id.search_title_edit)
	private EditText searchKey;
	@InjectView(id=R.id.search_title_btn,onClick="this")
	private Button searchBnt;
	@InjectView(id=R.id.no_convene_hint)
	private TextView noConveneHint;
	@InjectView(id=R.id.search_layout)
	private LinearLayout searchLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);
		enableLeftButton();
		setTitleText("召集帖");
		searchKey.setHint("出发地、目的地");
		searchKey.setHintTextColor(getResources().getColor(R.color.text_hint_color));
		// -1 means no particular user. Any other value hides search and posting, and the
		// empty-list hint depends on whether it is the logged-in account.
		int account = findInteger("_key_account");
		//如果传入了用户id,不能发布召集帖并且隐藏搜索框
		if(account == -1){
			//可以发布召集帖
			enableRightButtonImage(R.drawable.ic_forum_bianji);
		}else{
			disableRightButton();
			searchLayout.setVisibility(View.GONE);
			//查询某个人的召集帖
			if(account == IMProxyImpl.getAccount()){
				noConveneHint.setText("您还没有召集帖,赶快去发表吧!");
			}else{
				noConveneHint.setText("TA还没有发表召集帖!");
			}
		}
		mListView.setAccount(account);
		mListView.setHintTextView(noConveneHint);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions are shifted by one: position 0 is ignored and position 1 opens
				// item 0.
				int p = position - 1;
				if(p >= 0){
					ConvokeBean item = mListView.getItem(p);
					Intent intent = new Intent();
					MemoryUtil.putObject("_key_conven_obj", item);
					intent.setClass(ConveneActivity.this, ConveneDetailActivity.class);
					startActivityWithAnim(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards resume to the list view.
		mListView.onResume();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.search_title_btn:
			// Blank or whitespace-only keywords show a toast and send no search.
			String key = searchKey.getEditableText().toString().trim();
			if(StringUtils.isEmpty(key)){
				showShortToast("请输入出发地或目的地");
				break;
			}
			//搜索召集帖
			mListView.searchConvoke(key);
			VelremexUtils.hideVirtualKeyPad(this, searchKey);
			break;
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
			//发表召集帖
		case R.id.head_top_bar_right:
			// checkLogin gates posting on a logged-in user. Request code 100 is matched in
			// onActivityResult to reload the list after a post.
			if(IMProxyImpl.checkLogin(this, true)){
				Intent intent = new Intent();
				intent.setClass(this, ConveneAddActivity.class);
				startActivityWithAnim(intent,100);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 100 && resultCode == RESULT_OK){
			/**
			 * 发布召集帖成功,刷新列表
			 */
			mListView.onReload();
		}
	}
	
	
	
}
