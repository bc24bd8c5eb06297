/*
 * Fills a caller-supplied list with ImageBean objects whose file ids come from a JSON array of
 * integers.
 */
package com.velremex.bean.parser;

import com.velremex.bean.ImageBean;

import java.util.List;

import org.json.JSONArray;

public class FileUpdateParser extends IParser<ImageBean> {

	public static void parserImageBeanId(String data, List<ImageBean> beans) {
		if (beans != null) {
			// The list is cleared before parsing, so empty input leaves it empty. A bad element
			// stops the loop but keeps the beans already added.
			beans.clear();
			final JSONArray array = createJSONArray(data);
			if (array == null)
				return;
			try {
				for (int index = 0; index < array.length(); index++) {
					int number = array.getInt(index);
					ImageBean bean = new ImageBean();
					bean.setFileId(number);
					beans.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
