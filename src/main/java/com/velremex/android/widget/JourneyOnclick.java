package com.velremex.android.widget;

import com.velremex.android.api.Journey;

/**
 * 游记列表监听事件接口
 *
 */
public interface JourneyOnclick {
  /** 每一个游记点击 */
  void onClick(Journey jouney);
}
