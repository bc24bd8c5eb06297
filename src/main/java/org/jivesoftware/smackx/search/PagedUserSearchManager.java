package org.jivesoftware.smackx.search;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.ReportedData;

/**
 * UserSearchManager with the paged search of the patched Smack: the answer form goes out with a
 * result set (ResultSetManagment) asking for itemCount rows from startIndex.
 */
public class PagedUserSearchManager extends UserSearchManager {

	private final Connection connection;

	public PagedUserSearchManager(Connection connection) {
		super(connection);
		this.connection = connection;
	}

	public ReportedData getSearchResults(Form searchForm, String searchService, int startIndex, int itemCount)
			throws XMPPException {
		UserSearch search = new UserSearch();
		search.setType(IQ.Type.SET);
		search.setTo(searchService);
		search.addExtension(searchForm.getDataFormToSend());
		ResultSetManagment page = new ResultSetManagment();
		page.setIndex(startIndex);
		page.setMax(itemCount);
		search.addExtension(page);

		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(search.getPacketID()));
		IQ response;
		try {
			connection.sendPacket(search);
			response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		} finally {
			collector.cancel();
		}
		if (response == null) {
			throw new XMPPException("No response from server.");
		}
		if (response.getError() != null) {
			throw new XMPPException(response.getError());
		}
		return ReportedData.getReportedDataFrom(response);
	}
}
