package com.velremex.bean;

import com.velremex.compare.IChineseComparator;

/**
 * A phone-book entry (v2's ContactFriend) that can be picked for an invitation; sorted by name.
 */
public class ContactFriend extends com.velremex.android.model.ContactFriend implements IChineseComparator {

	private boolean selected;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public String getChineseName() {
		return getName() != null ? getName() : "";
	}
}
