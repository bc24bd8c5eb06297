package com.velremex.android.api.v2.im;

import com.velremex.android.api.xmpp.XMPPGroupMessage;
import com.velremex.android.api.xmpp.XMPPMessage;
import com.velremex.android.api.xmpp.XMPPNotice;

import java.util.List;

/**
 * Publishes notices and lists them, either for one journey by its Long id or all together.
 */
public interface IMNoticeApi {

	/**
	 * 发出通告
	 * @param notice 通告消息对象
	 */
	public void publishNotice(XMPPNotice notice);

	/**
	 * 获取活动通告列表
	 * @param jnyid 活动ID
	 * @return 活动通告列表
	 */
	public List<XMPPMessage> getJourneyNotices(Long jnyid);

	/**
	 * 获取通告列表
	 * @return 通告列表
	 */
	public List<XMPPGroupMessage> getNotices();

}
