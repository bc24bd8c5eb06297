/*
 * Lists the server endpoint paths; each constant holds a path that BaseApi and its subclasses
 * append after a host, port and domain. Some paths already carry a "?debug=true" query, and
 * saveProperty, delete and buildGetURL check for "?" before adding their own.
 */
package com.velremex.web;

public enum ApiModel {

    JOURNEY("/journey"),

    /* 行程发布 */
    JOURNEY_PUBLISH("/journey/publish"),

    /* 行程辑录 */
    JOURNEY_SCHEDULE("/journey/schedule"),

    /* 行程辑录详情 */
    JOURNEY_SCHEDULE_ITEM("/journey/schedule/activity"),

    FILE_GROPU_UPLOAD("/group/photo/uploads"),

    /* 评论:添加、查询、删除 */
    REPLYS("/replys?debug=true"),

    SEENHEARD("/seenheard"),

    /* 招募:添加、查询、删除 */
    CONVOKE("/convoke"),

    USER("/user"),

    GROUP("/group"),

    FILE_JOURNEY_UPLOAD("/journey/photo/uploads?debug=true"),
    
    /* 自定义联系人 */
    CUSTOM_CONTACT("/user/contact"),
    
    /* 自定义指令 */
    CUSTOM_INSTRUCTION("/journey/custom");

    private String model;

    private ApiModel(String model) {
        this.model = model;
    }

    public String getModel() {
        return this.model;
    }
}
