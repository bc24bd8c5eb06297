package com.velremex.android.api.v2.im;

import com.velremex.android.api.xmpp.XMPPMessage;

import java.util.List;

/**
 * A page of stored chat messages, oldest first, with the page index and the number of pages.
 */
public class MessagePageList {

	private int totalPage;
	private int currentPage;
	private List<XMPPMessage> datas;

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public List<XMPPMessage> getDatas() {
		return datas;
	}

	public void setDatas(List<XMPPMessage> datas) {
		this.datas = datas;
	}
}
