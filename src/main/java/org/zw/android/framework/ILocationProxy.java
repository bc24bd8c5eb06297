package org.zw.android.framework;

/**
 * 位置代理: the facade hands it out; the apps get their location through their own location
 * classes, so it has no members of its own.
 */
public interface ILocationProxy {

}
