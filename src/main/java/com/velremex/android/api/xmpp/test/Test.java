/*
 * Prints NoticeIQ's public fields, including inherited public ones, then a separator, then every
 * field its direct superclass declares, whatever its visibility.
 */
package com.velremex.android.api.xmpp.test;

import com.velremex.android.api.xmpp.custom.IQ.NoticeIQ;

import java.lang.reflect.Field;

public class Test {
	public static void main(String[] args) {
		for(Field f : NoticeIQ.class.getFields()) {
			System.out.println(f.getName());
			
		}
		
		System.out.println("==============");
		for(Field f : NoticeIQ.class.getSuperclass().getDeclaredFields()) {
			System.out.println(f.getName());
			
		}
	}
	
}
