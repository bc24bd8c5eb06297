package com.velremex.bean;

import java.io.Serializable;

/**
 * One piece of a journey's leave message (LeaveMessage keeps a list of them).
 */
public class CommentData implements Serializable {
}
