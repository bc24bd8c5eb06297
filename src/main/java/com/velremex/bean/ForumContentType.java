/*
 * Kinds of forum content, each paired with a lowercase string. parser maps such a string back to
 * its constant with a case-sensitive match and returns UNKOWN for null or any other text, so
 * "Text" gives UNKOWN.
 */
package com.velremex.bean;

public enum ForumContentType {
    TEXT("text"), HTML("html"), JSON("json"), XML("xml"), IMAGE("image"), VOICE("voice"), UNKOWN("unkown");
    private String type;

    private ForumContentType(String type) {
        this.type = type;
    }
    
    public String getType() {
        return type;
    }
    
    public static ForumContentType parser(String type) {
        if (type == null) {
            return UNKOWN;
        }
        if (type.equals(TEXT.getType())) {
            return TEXT;
        }else if (type.equals(HTML.getType())) {
            return HTML;
        }else if (type.equals(JSON.getType())) {
            return JSON;
        }else if (type.equals(XML.getType())) {
            return XML;
        }else if (type.equals(IMAGE.getType())) {
            return IMAGE;
        }else if (type.equals(VOICE.getType())) {
            return VOICE;
        }
        return UNKOWN;
    }
}
