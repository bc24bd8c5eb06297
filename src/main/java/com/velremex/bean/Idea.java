package com.velremex.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * A piece of feedback for the app's makers.
 */
public class Idea implements ISubmitParameter {

	private String content;

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("content", content);
		return map;
	}
}
