/*
 * Contract for objects that turn themselves into a key-value map.
 */
package com.velremex.bean;

import java.util.Map;

public interface ISubmitParameter {
	public Map<String, Object> toMap();
}
