/*
 * Builds a new object of the template's class for each incoming custom IQ and fills it from the
 * IQ's child elements. It first sorts that object's declared fields by type into maps keyed by
 * field name. It then reads each child tag whose name matches a field. At the end tag named by
 * getElement it merges the maps and passes them to setValue, which writes them into the fields by
 * reflection.
 */
package com.velremex.android.api.xmpp.custom.IQProvider;

import com.velremex.android.api.xmpp.custom.IQ.VelremexIQ;
import com.velremex.android.api.xmpp.exception.client.VelremexIMException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * VelremexIQProvider
 * VelremexIQ convert  XML Provider
 */
public class VelremexIQProvider implements IQProvider {
	
	/**
	 * Only the class of this template is used: each parse makes a new instance through its
	 * no-argument constructor, so the template itself is never filled.
	 */
	private VelremexIQ itravelIQ;
	
	/**
	 * constructor
	 * @param itravelIQ VelremexIQ
	 */
	public VelremexIQProvider(VelremexIQ itravelIQ) {
		this.itravelIQ = itravelIQ;
	}
	
	@Override
	public VelremexIQ parseIQ(XmlPullParser parser) throws Exception {
		VelremexIQ velremexIQ = itravelIQ.getClass().newInstance();
		Map<String, String> stringField = new HashMap<String, String>();
		Map<String, Integer> intField = new HashMap<String, Integer>();
		Map<String, Long> longField = new HashMap<String, Long>();
		Map<String, ArrayList<String>> listField = new HashMap<String, ArrayList<String>>();
		Field[] fields = velremexIQ.getClass().getDeclaredFields();
		Class<?> fieldClass = null;
		for (Field field : fields) {
			fieldClass = field.getType();
			// The test asks whether the listed class fits the field, so an Object field is
			// gathered as text and a List field as a list; any other type throws before reading
			// starts.
			if (fieldClass.isAssignableFrom(String.class)) {
				stringField.put(field.getName(), null);
			} else if (fieldClass.isAssignableFrom(int.class)) {
				intField.put(field.getName(), null);
			} else if (fieldClass.isAssignableFrom(long.class)) {
				longField.put(field.getName(), null);
			} else if (fieldClass.isAssignableFrom(ArrayList.class)) {
				listField.put(field.getName(), new ArrayList<String>());
			} else {
				throw new VelremexIMException("Provider cannot support this type at present[type=" + fieldClass + "]", 
						1, new Object[0]);
			}
		}
		String temp = null;
		while(true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				temp = parser.getName();
				if (stringField.containsKey(temp)) {
					stringField.put(temp, parser.nextText());
				} else if (listField.containsKey(temp)) {
					ArrayList<String> list = listField.get(temp);
					// Repeated tags add up in order: two roomname children with text a and b give
					// the list [a, b].
					list.add(parser.nextText());
				} else if (intField.containsKey(temp)) {
					intField.put(temp, Integer.valueOf(parser.nextText()));
				} else if (longField.containsKey(temp)) {
					longField.put(temp, Long.valueOf(parser.nextText()));
				}
			} else if (event == XmlPullParser.END_TAG && velremexIQ.getElement().equals(parser.getName())){
				Map<String , Object> valueField = new HashMap<String , Object>();
				valueField.putAll(stringField);
				valueField.putAll(listField);
				valueField.putAll(intField);
				valueField.putAll(longField);
				velremexIQ.setValue(valueField);
				return velremexIQ;
			} 
		}
	}
}
