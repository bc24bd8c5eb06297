package com.velremex.android.api.xmpp.custom.IQ;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;

/**
 * (Customization of IQ abstract classes)
 */
public abstract class VelremexIQ extends IQ {
    public static final String SUCCESS = "1";
    
    public static final String FAILED = "0";
    
    /** Optional display text, written as a display child by the IQs that carry it. */
    protected String display;
    
	public abstract String getElement();
	
	/** 
     * return value   1 success 0 failed */
    public Object getState(){
    	return null;
    }
    /**
     * object convert to VelremexIQ
     * @param maps Map<String , Object>
     * @return boolean
     */
    public boolean setValue(Map<String , Object> maps){
    	boolean result = true;
    	Field[] fields = this.getClass().getDeclaredFields();
    	try {
			for (Field filed : fields) {
				int temp = filed.getModifiers();
				if (Modifier.isFinal(temp) || Modifier.isStatic(temp)) {
					continue;
				}
				filed.setAccessible(true);
				filed.set(this, maps.get(filed.getName()));
			}
		} catch (IllegalArgumentException e) {
			result = false;
		} catch (IllegalAccessException e) {
			result = false;
		}
    	return result;
    }
    
    //do not return null value
    protected String clearNull(String str){
    	return str == null ? "" : str;
    }
}
