/*
 * Presents the add-friend screen. After view injection it sets up the title bar and search field,
 * then has the FriendlySearchListView load recommended friends. Tapping the search button trims
 * the typed key and rejects an empty one with a toast. Otherwise it passes the key to the list
 * view and hides the keyboard, while the title bar's left button closes the screen.
 */
package com.velremex.android.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velremex.android.AppFlowActivity;
import com.velremex.android.ui.R;
import com.velremex.android.view.FriendlySearchListView;
import com.velremex.utils.StringUtils;
import com.velremex.utils.VelremexUtils;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

@InjectLayout(layout = R.layout.ac_find_friendly_layout)
public class FindFriendlyActivity extends AppFlowActivity {

    @InjectView(id = R.id.search_title_btn, onClick = "this")
    private Button searchBnt;

    @InjectView(id = R.id.search_title_edit)
    private EditText searchKey;

    @InjectView(id = R.id.search_result)
    private TextView searchResult;

    @InjectView(id = R.id.list_view)
    private FriendlySearchListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @InjectView fields; every line below dereferences them, so this must come
        // before any use.
        InjectCore.injectUIProperty(this);

        enableLeftButton();
        setTitleText("添加好友");
        disableRightButton();
        searchKey.setHint("途图乐号/昵称");
        searchResult.setText("推荐好友");

        // Hands the list view the result label and input field before the first load request.
        mListView.setSearchResultText(searchResult, searchKey);
        mListView.getRecommandFriends();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_top_bar_left:
                finishWithAnim();
                break;
            case R.id.search_title_btn:
                // Trimming means input of only spaces counts as empty and is rejected.
                String key = searchKey.getEditableText().toString().trim();
                if (StringUtils.isEmpty(key)) {
                    showShortToast("请输入您要查找的totoole号或好友昵称");
                    return;
                }
                // 搜索好友
                mListView.searchFriendly(key);
                // The keyboard is hidden only after a search has been started.
                VelremexUtils.hideVirtualKeyPad(this, searchKey);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
