package com.velremex.android.api;

/**
 * 列表参数加载器
 *
 */
public interface ListLoader {
    /**
     * 加载一个数据源操作接口
     */
	public void add(ItemAdder<?> adder);
}
