/*
 * Wraps journey, schedule, contact and custom-text operations in background tasks that call
 * JourneyApi and report each outcome to the caller's BaseHandler as an IMessageDefine code through
 * sendMessage. Paged lists and journey detail use AsyncCacheTask with two hooks. A cache hook
 * parses a local record that was read on the calling thread before the task was queued. A web hook
 * fetches fresh data and writes it back: first pages go to ListBeanDao, details to JourneyDao.
 * Writes use AsyncNetworkTask, and on server success contact and text changes are mirrored into
 * UserDao's local store. One lazily created instance is shared through defaultComponent.
 */
package com.velremex.component;

import com.velremex.asynctask.AsyncCacheTask;
import com.velremex.asynctask.AsyncNetworkTask;
import com.velremex.asynctask.AsyncTaskExecutor;
import com.velremex.asynctask.BaseHandler;
import com.velremex.bean.CustomContact;
import com.velremex.bean.CustomText;
import com.velremex.bean.Journey;
import com.velremex.bean.JourneyParam;
import com.velremex.bean.ListBeans;
import com.velremex.bean.PageInfo;
import com.velremex.bean.ResultObject;
import com.velremex.bean.Schedule;
import com.velremex.bean.ScheduleActivity;
import com.velremex.bean.parser.JourneyParser;
import com.velremex.config.IMessageDefine;
import com.velremex.db.JourneyDao;
import com.velremex.db.ListBeanDao;
import com.velremex.db.UserDao;
import com.velremex.utils.DateUtils;
import com.velremex.web.ApiModel;
import com.velremex.web.BaseApi;
import com.velremex.web.JourneyApi;

import java.util.List;
import java.util.Map;

/**
 * 路线管理组件
 * 1、搜索路线
 * 2、精选路线
 * 3、分类路线
 * 4、保存路线
 * 5、路线日程
 * 6、保存日程
 * 7、删除日程
 * 8、联系人与常用文字
 */
public class JourneyComponent extends AbstractComponent {

	/**
	 * Private, so instances come only from defaultComponent.
	 */
	private JourneyComponent() {

	}

	/**
	 * The single shared component, created on the first defaultComponent call and never reset in
	 * this class.
	 */
	private static JourneyComponent _instance;

	/**
	 * 默认的组件入口
	 * 
	 * @return
	 */
	public static JourneyComponent defaultComponent() {
		// The first call creates the instance, and every later call returns that same object.
		if (_instance == null) {
			_instance = new JourneyComponent();
		}
		return _instance;
	}

	/**
	 * 搜索路线
	 * 
	 * @param key
	 *            关键词
	 * @param handler
	 */
	public void searchJourney(final String key, final int pageIndex, BaseHandler handler) {
		// Search reads no cache. A page from the API is marked fromType 1, the same value other
		// methods use for web results; null means failure, and the handler gets the resultObject
		// that was passed to the API call.
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {

			@Override
			public void dispose(ResultObject resultObject) {
				PageInfo<Journey> journeyList = JourneyApi.defaultApi().searchJourney(key, pageIndex, resultObject);
				if (journeyList != null) {

					journeyList.setFromType(1);
					sendMessage(IMessageDefine.MSG_SEARCH_JOURNEY_SUCCEED, journeyList);

				} else {
					sendMessage(IMessageDefine.MSG_SEARCH_JOURNEY_FAILED, resultObject);
				}
			}

		});
	}

	/**
	 * 精选路线
	 * 
	 * @param handler
	 */
	public void boutiqueJourney(final int pageIndex, BaseHandler handler) {
		// Read on the caller's thread before the task is queued, keyed by "boutique" and the page
		// index; this method only ever writes page 1 under that key.
		final ListBeans cache = ListBeanDao.defaultDao().queryList("boutique", pageIndex);
		// 查询缓存
		AsyncTaskExecutor.executeTask(new AsyncCacheTask(handler) {

			@Override
			public void onQueryDbCache() {
				if (cache != null) {
					PageInfo<Journey> journeyList = JourneyParser.parserPageInfo(cache.getJson(), pageIndex);
					if (journeyList != null) {
						// fromType -1 marks a page parsed from the local cache and 1 marks a web
						// page, so the handler can tell the two SUCCEED messages apart.
						journeyList.setFromType(-1);
						sendMessage(IMessageDefine.MSG_BOUTIQUE_JOURNEY_SUCCEED, journeyList);
						// Called only after a cached page was actually parsed and sent; an
						// unreadable cache record sends nothing.
						notifyDismissDialog();
					}
				}

			}

			@Override
			public void onQueryWebApi(ResultObject resultObject) {
				PageInfo<Journey> journeyList = JourneyApi.defaultApi().boutiqueJourney(pageIndex, resultObject);
				if (journeyList != null) {
					journeyList.setFromType(1);
					sendMessage(IMessageDefine.MSG_BOUTIQUE_JOURNEY_SUCCEED, journeyList);

					// 缓存到数据库中
					if (pageIndex == 1) {
						// Only page 1 is stored, as the raw response content from resultObject, so
						// the cache hook later parses the same JSON the API returned.
						ListBeanDao.defaultDao().insertList("boutique", resultObject.getContent(), pageIndex);
					}
				} else {
					sendMessage(IMessageDefine.MSG_BOUTIQUE_JOURNEY_FAILED, resultObject);
				}
			}

		});
	}

	/**
	 * The key of the cached pages of a classify in one order: the classify id plus the order's
	 * code, so each order keeps its own cached first page.
	 */
	public static String classifyCacheKey(JourneyParam.Classify classify, JourneyParam.Order order) {
		// For example, classify id 12 with order code 3 gives "12-3"; a null classify or order
		// throws NullPointerException on the caller's thread.
		return classify.getId() + "-" + order.getCode();
	}

	/**
	 * 按类型查询（主要是：目的地、主题、供需、最新）
	 * 
	 * @param classify
	 * @param order
	 * @param pageIndex
	 * @param handler
	 */
	public void classifyJourney(final JourneyParam.Classify classify, final JourneyParam.Order order,
			final int pageIndex, BaseHandler handler) {
		// Computed once and captured by both hooks, so the cache read and the page-1 write use the
		// same key.
		final String uniqueKey = classifyCacheKey(classify, order);
		final ListBeans cache = ListBeanDao.defaultDao().queryList(uniqueKey, pageIndex);
		AsyncTaskExecutor.executeTask(new AsyncCacheTask(handler) {

			@Override
			public void onQueryDbCache() {
				if (cache != null) {
					PageInfo<Journey> journeyList = JourneyParser.parserPageInfo(cache.getJson(), pageIndex);
					if (journeyList != null) {
						journeyList.setFromType(-1);
						sendMessage(IMessageDefine.MSG_CLASSIFY_JOURNEY_SUCCEED, journeyList);
						notifyDismissDialog();
					}
				}
			}

			@Override
			public void onQueryWebApi(ResultObject resultObject) {
				PageInfo<Journey> journeyList = JourneyApi.defaultApi().classifyJourney(classify, order, pageIndex,
						resultObject);
				if (journeyList != null) {
					journeyList.setFromType(1);
					sendMessage(IMessageDefine.MSG_CLASSIFY_JOURNEY_SUCCEED, journeyList);

					// 缓存到数据库中
					if (pageIndex == 1) {
						ListBeanDao.defaultDao().insertList(uniqueKey, resultObject.getContent(), pageIndex);
					}
				} else {
					sendMessage(IMessageDefine.MSG_CLASSIFY_JOURNEY_FAILED, resultObject);
				}
			}

		});
	}

	/**
	 * 保存路线
	 * 
	 * @param journey
	 *            路线
	 * @param handler
	 */
	public void saveJourney(final Journey journey, BaseHandler handler) {
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {

			@Override
			public void dispose(ResultObject resultObject) {
				// Only one API call; the success message carries no payload.
				boolean noerror = JourneyApi.defaultApi().saveJourney(journey, resultObject);
				if (noerror) {
					sendMessage(IMessageDefine.MSG_JOURNEY_SAVE_SUCCEED);
				} else {
					sendMessage(IMessageDefine.MSG_JOURNEY_SAVE_FAILED, resultObject);
				}
			}

		});
	}

	/**
	 * 更新路线的公开状态后保存路线
	 * 
	 * @param journey
	 *            路线
	 * @param handler
	 */
	public void updateJourney(final Journey journey, BaseHandler handler) {
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {

			@Override
			public void dispose(ResultObject resultObject) {
				// Saves the openOn property first and then the full journey, with both calls
				// writing into the same resultObject. If the property save fails, saveJourney is
				// never attempted. Both failure paths send the same MSG_JOURNEY_SAVE_FAILED, so
				// the handler cannot tell which step failed.
				Map<String, Object> params = BaseApi.withEmptyParamterMap();
				params.put("id", journey.getId());
				params.put("openOn", journey.getJourneyStatus());
				boolean noerror = JourneyApi.defaultApi().saveProperty(ApiModel.JOURNEY, params, resultObject);
				if (!noerror) {
					sendMessage(IMessageDefine.MSG_JOURNEY_SAVE_FAILED, resultObject);
				} else {
					if (JourneyApi.defaultApi().saveJourney(journey, resultObject)) {
						sendMessage(IMessageDefine.MSG_JOURNEY_SAVE_SUCCEED);
					} else {
						sendMessage(IMessageDefine.MSG_JOURNEY_SAVE_FAILED, resultObject);
					}
				}
			}

		});
	}

	/**
	 * 根据路线id查找子路线（日程）列表
	 * 
	 * @param jnyid
	 * @param handler
	 */
	public void queryJourneySchedule(final int jnyid, BaseHandler handler) {
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {

			@Override
			public void dispose(ResultObject resultObject) {
				// Only a null list counts as failure; an empty list is still sent as success.
				List<Schedule> scheduleList = JourneyApi.defaultApi().queryJourneySchedule(jnyid, resultObject);
				if (scheduleList != null) {
					sendMessage(IMessageDefine.MSG_JOURNEY_SCHEDULE_QUERY_SUCCEED, scheduleList);
				} else {
					sendMessage(IMessageDefine.MSG_JOURNEY_SCHEDULE_QUERY_FAILED, resultObject);
				}
			}

		});
	}

	/**
	 * 保存子路线
	 * 
	 * @param bean
	 * @param handler
	 */
	public void addJourneySchedule(final Schedule bean, BaseHandler handler) {
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {

			@Override
			public void dispose(ResultObject resultObject) {
				// Result depends only on the server call; no local store is touched.
				boolean noerror = JourneyApi.defaultApi().saveSchedule(bean, resultObject);
				if (noerror) {
					sendMessage(IMessageDefine.MSG_JOURNEY_SCHEDULE_SAVE_SUCCEED);
				} else {
					sendMessage(IMessageDefine.MSG_JOURNEY_SCHEDULE_SAVE_FAILED, resultObject);
				}
			}

		});
	}

	/**
	 * 保存活动点
	 * 
	 * @param item
	 * @param handler
	 */
	public void addScheduleItem(final ScheduleActivity item, BaseHandler handler) {
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {

			@Override
			public void dispose(ResultObject resultObject) {
				// Same pattern as addJourneySchedule, with item-level message codes.
				boolean noerror = JourneyApi.defaultApi().saveScheduleActivity(item, resultObject);
				if (noerror) {
					sendMessage(IMessageDefine.MSG_JOURNEY_SCHEDULE_ITEM_SAVE_SUCCEED);
				} else {
					sendMessage(IMessageDefine.MSG_JOURNEY_SCHEDULE_ITEM_SAVE_FAILED, resultObject);
				}
			}

		});
	}

	/**
	 * 设为公开和私有
	 * 
	 * @param jnyid
	 * @param open
	 * @param handler
	 */
	public void updateJourneyOpen(int jnyid, String open, BaseHandler handler) {
		// Runs on the caller's thread and only builds parameters. The inherited saveObjectProperty
		// does the request and reports to handler, so no message codes are chosen here. Uses the
		// empty parameter map, whereas updateSchedule starts from the session map.
		Map<String, Object> params = BaseApi.withEmptyParamterMap();
		params.put("id", jnyid);
		params.put("openOn", open);
		defaultComponent().saveObjectProperty(ApiModel.JOURNEY, params, handler);
	}

	/**
	 * 修改行程
	 * 
	 * @param item
	 * @param handler
	 */
	public void updateSchedule(final Schedule item, BaseHandler handler) {
		// Flattens the departure and destination regions into separate fields. item,
		// getDepRegion() and getDesRegion() must be non-null or this throws on the caller's thread
		// before any task starts.
		Map<String, Object> params = BaseApi.withSessionParameterMap();
		params.put("id", item.getId());
		params.put("depCityName", item.getDepRegion().getCityName());
		params.put("depDistrictName", item.getDepRegion().getDistrictName());
		params.put("depName", item.getDepRegion().getDetailAddress());
		params.put("desCityName", item.getDesRegion().getCityName());
		params.put("desDistrictName", item.getDesRegion().getDistrictName());
		params.put("desName", item.getDesRegion().getDetailAddress());
		// The schedule date is sent as a year-month-day string in the yyyy-MM-dd pattern.
		params.put("ofDate", DateUtils.toDateString(item.getOfDate(), "yyyy-MM-dd"));
		defaultComponent().saveObjectProperty(ApiModel.JOURNEY_SCHEDULE, params, handler, true);
	}

	/**
	 * 删除日程
	 * 
	 * @param item
	 * @param handler
	 */
	public void deleteSchedule(final Schedule item, BaseHandler handler) {
		// A null item does nothing, and the handler then receives no message at all.
		if (item != null) {
			deleteObject(ApiModel.JOURNEY_SCHEDULE, item.getId(), handler);
		}
	}

	/**
	 * 删除
	 * 
	 * @param item
	 * @param handler
	 */
	public void deleteScheduleActivity(final ScheduleActivity item, BaseHandler handler) {
		if (item != null) {
			deleteObject(ApiModel.JOURNEY_SCHEDULE_ITEM, item.getId(), handler);
		}
	}

	/**
	 * Sets the journey's openOn value and then publishes it; either failure sends the same
	 * MSG_JOURNEY_PUBLISH_FAILED with the shared resultObject.
	 */
	public void journeyPublish(final int jnyid, final String open, BaseHandler handler) {
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {

			@Override
			public void dispose(ResultObject resultObject) {
				// publish() runs only if saveProperty succeeds. Both calls share resultObject.
				Map<String, Object> params = BaseApi.withEmptyParamterMap();
				params.put("id", jnyid);
				params.put("openOn", open);
				boolean noerror = JourneyApi.defaultApi().saveProperty(ApiModel.JOURNEY, params, resultObject)
						&& JourneyApi.defaultApi().publish(jnyid, resultObject);
				if (noerror) {
					sendMessage(IMessageDefine.MSG_JOURNEY_PUBLISH_SUCCEED);
				} else {
					sendMessage(IMessageDefine.MSG_JOURNEY_PUBLISH_FAILED, resultObject);
				}
			}

		});
	}

	/**
	 * 查询路线详情
	 * 
	 * @param jnyid
	 * @param handler
	 */
	public void queryJourneyDetail(int jnyid, final boolean isMyJoruney, BaseHandler handler) {
		// A Journey carrying only the id, so the detail query can start from an id alone.
		Journey journey = new Journey();
		journey.setId(jnyid);
		queryJourneyDetail(journey, isMyJoruney, handler);
	}

	/**
	 * 查询路线详情
	 * 
	 * @param bean
	 *            路线
	 * @param handler
	 */
	public void queryJourneyDetail(Journey bean, final boolean isMyJoruney, BaseHandler handler) {
		// The caller's bean; the cache hook fills this same object in place.
		final Journey requested = bean;
		// Local lookup runs on the caller's thread before the task is queued.
		final Journey obj = JourneyDao.defaultDao().queryJourney(bean.getId(), false);
		AsyncTaskExecutor.executeTask(new AsyncCacheTask(handler) {

			@Override
			public void onQueryDbCache() {

				if (obj != null) {
					// Parses the cached JSON into the caller's own bean, mutating it rather than
					// creating a new one.
					JourneyParser.parserJourneyDetail(obj.getJson(), requested);
					if (!isMyJoruney) {
						// When isMyJoruney is false, the cached role is overwritten with -1; the
						// web path does not apply this override.
						requested.setRoleValue(-1);
					}
					requested.setFromType(-1);
					sendMessage(IMessageDefine.MSG_JOURNEY_DETAIL_QUERY_SUCCEED, requested);
					notifyDismissDialog();
				}
			}

			@Override
			public void onQueryWebApi(ResultObject resultObject) {
				// The returned journey may differ from requested; its fromType is set to 1 before
				// sending.
				Journey journey = JourneyApi.defaultApi().queryJourneyDetail(requested, resultObject);
				if (journey != null) {
					journey.setFromType(1);
					sendMessage(IMessageDefine.MSG_JOURNEY_DETAIL_QUERY_SUCCEED, journey);
					// Stored only after the success message is sent, so a later cache hook for
					// this id has JSON to parse.
					JourneyDao.defaultDao().saveOrUpdate(journey);
				} else {
					sendMessage(IMessageDefine.MSG_JOURNEY_DETAIL_QUERY_FAILED, resultObject);
				}

			}

		});

	}

	/**
	 * 查询用户的路线
	 * 
	 * @param account
	 * @param pageIndex
	 * @param history
	 * @param handler
	 */
	public void queryAccountJourney(final int account, final int pageIndex, final boolean history,
			BaseHandler handler) {

		// For example, account 42 with history true gives "42journey-list-true". There is no
		// separator after the account number, and history and non-history lists are cached apart.
		final String uniqueKey = account + "journey-list-" + history;
		final ListBeans list = ListBeanDao.defaultDao().queryList(uniqueKey, pageIndex);
		// 查询缓存
		AsyncTaskExecutor.executeTask(new AsyncCacheTask(handler) {

			@Override
			public void onQueryDbCache() {
				if (list != null) {
					PageInfo<Journey> journeyList = JourneyParser.parserPageInfo(list.getJson(), pageIndex);
					if (journeyList != null) {
						// Reuses the search message codes and sets no fromType, so the handler
						// receives these like search results.
						sendMessage(IMessageDefine.MSG_SEARCH_JOURNEY_SUCCEED, journeyList);
						notifyDismissDialog();
					}
				}
			}

			@Override
			public void onQueryWebApi(ResultObject resultObject) {
				PageInfo<Journey> journeyList = JourneyApi.defaultApi().queryAccountJourney(account, pageIndex,
						history, resultObject);
				if (journeyList != null) {
					sendMessage(IMessageDefine.MSG_SEARCH_JOURNEY_SUCCEED, journeyList);
					// Unlike the other web hooks, this one also signals dialog dismissal on web
					// success.
					notifyDismissDialog();
					if (pageIndex == 1) {
						ListBeanDao.defaultDao().insertList(uniqueKey, resultObject.getContent(), pageIndex);
					}
				} else {
					sendMessage(IMessageDefine.MSG_SEARCH_JOURNEY_FAILED, resultObject);
				}

			}

		});

	}

	/**
	 * 查询通讯录
	 * 
	 * @param handler
	 */
	public void queryContacts(BaseHandler handler) {
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {

			@Override
			public void dispose(ResultObject resultObject) {
				// On success, each contact is inserted into the local store one by one before the
				// message; an empty list inserts nothing and still succeeds.
				List<CustomContact> list = JourneyApi.defaultApi().queryContacts(resultObject);
				if (list == null) {
					sendMessage(IMessageDefine.MSG_QUERY_CUSTOM_CONTACT_FAILED, resultObject);
				} else {
					// 缓存到本地去
					for (CustomContact item : list) {
						UserDao.defaultDao().insertObject(item);
					}
					sendMessage(IMessageDefine.MSG_QUERY_CUSTOM_CONTACT_SUCCEED, list);
				}
			}

		});
	}

	/**
	 * 添加联系人
	 * 
	 * @param bean
	 * @param handler
	 */
	public void addContacts(final CustomContact bean, BaseHandler handler) {
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {

			@Override
			public void dispose(ResultObject resultObject) {
				// On success the bean is inserted locally first. The success message carries
				// resultObject, not the bean.
				boolean noerror = JourneyApi.defaultApi().addContacts(bean, resultObject);
				if (noerror) {
					// 缓存到本地去
					UserDao.defaultDao().insertObject(bean);
					sendMessage(IMessageDefine.MSG_ADD_CUSTOM_CONTACT_SUCCEED, resultObject);
				} else {
					sendMessage(IMessageDefine.MSG_ADD_CUSTOM_CONTACT_FAILED, resultObject);
				}
			}

		});
	}

	/**
	 * 修改联系人
	 * 
	 * @param contactId
	 * @param name
	 * @param phone
	 * @param handler
	 */
	public void modifyContacts(final int contactId, final String name, final String phone, BaseHandler handler) {
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {

			@Override
			public void dispose(ResultObject resultObject) {
				// Outcome depends only on the server call; nothing is written to UserDao here.
				boolean noerror = JourneyApi.defaultApi().modifyContacts(contactId, name, phone, resultObject);
				if (noerror) {
					sendMessage(IMessageDefine.MSG_MODIFY_CUSTOM_CONTACT_SUCCEED, resultObject);
				} else {
					sendMessage(IMessageDefine.MSG_MODIFY_CUSTOM_CONTACT_FAILED, resultObject);
				}
			}

		});
	}

	/**
	 * 删除联系人
	 * 
	 * @param contactId
	 * @param handler
	 */
	public void deleteContacts(final int contactId, BaseHandler handler) {
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {

			@Override
			public void dispose(ResultObject resultObject) {
				// The local copy is removed by id only after the server delete succeeds; on
				// failure the local store is left as is.
				boolean noerror = JourneyApi.defaultApi().deleteContacts(contactId, resultObject);
				if (noerror) {
					// 同步删除本地缓存
					UserDao.defaultDao().removeCustomContact(contactId);
					sendMessage(IMessageDefine.MSG_DELETE_CUSTOM_CONTACT_SUCCEED, resultObject);
				} else {
					sendMessage(IMessageDefine.MSG_DELETE_CUSTOM_CONTACT_FAILED, resultObject);
				}
			}

		});
	}

	/**
	 * 查询常用文字
	 * 
	 * @param handler
	 */
	public void queryCustomText(BaseHandler handler) {
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {

			@Override
			public void dispose(ResultObject resultObject) {
				// Null means failure. Otherwise every returned text is inserted locally before the
				// list is sent.
				List<CustomText> list = JourneyApi.defaultApi().queryCustomText(resultObject);
				if (list == null) {
					sendMessage(IMessageDefine.MSG_QUERY_CUSTOM_INSTRUCTION_FAILED, resultObject);
				} else {
					// 缓存到本地去
					for (CustomText item : list) {
						UserDao.defaultDao().insertObject(item);
					}
					sendMessage(IMessageDefine.MSG_QUERY_CUSTOM_INSTRUCTION_SUCCEED, list);
				}
			}

		});
	}

	/**
	 * 添加常用文字
	 * 
	 * @param bean
	 * @param handler
	 */
	public void addCustomText(final CustomText bean, BaseHandler handler) {
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {

			@Override
			public void dispose(ResultObject resultObject) {
				// The local insert happens only after the server accepts the new text.
				boolean noerror = JourneyApi.defaultApi().addCustomText(bean, resultObject);
				if (noerror) {
					// 缓存到本地去
					UserDao.defaultDao().insertObject(bean);
					sendMessage(IMessageDefine.MSG_ADD_CUSTOM_INSTRUCTION_SUCCEED, resultObject);
				} else {
					sendMessage(IMessageDefine.MSG_ADD_CUSTOM_INSTRUCTION_FAILED, resultObject);
				}
			}

		});
	}

	/**
	 * 修改常用文字
	 * 
	 * @param id
	 * @param title
	 * @param template
	 * @param handler
	 */
	public void modifyCustomText(final int id, final String title, final String template, BaseHandler handler) {
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {

			@Override
			public void dispose(ResultObject resultObject) {
				boolean noerror = JourneyApi.defaultApi().modifyCustomText(id, title, template, resultObject);
				if (noerror) {
					// Applies the same id, title and template to the local copy after the server
					// accepts them.
					UserDao.defaultDao().udpateCustomText(id, title, template);
					sendMessage(IMessageDefine.MSG_MODIFY_CUSTOM_INSTRUCTION_SUCCEED, resultObject);
				} else {
					sendMessage(IMessageDefine.MSG_MODIFY_CUSTOM_INSTRUCTION_FAILED, resultObject);
				}
			}

		});
	}

	/**
	 * 删除常用文字
	 * 
	 * @param id
	 * @param handler
	 */
	public void deleteCustomText(final int id, BaseHandler handler) {
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {

			@Override
			public void dispose(ResultObject resultObject) {
				boolean noerror = JourneyApi.defaultApi().deleteCustomText(id, resultObject);
				if (noerror) {
					// 同步删除本地缓存
					UserDao.defaultDao().removeCustomText(id);
					sendMessage(IMessageDefine.MSG_DELETE_CUSTOM_INSTRUCTION_SUCCEED, resultObject);
				} else {
					sendMessage(IMessageDefine.MSG_DELETE_CUSTOM_INSTRUCTION_FAILED, resultObject);
				}
			}

		});
	}

	/**
	 * 按转发相应的分享数量
	 * 
	 * @param type
	 * @param id
	 * @param handler
	 */
	public void shareCount(final int type, final int id, BaseHandler handler) {
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {

			@Override
			public void dispose(ResultObject resultObject) {
				int value = JourneyApi.defaultApi().shareCount(type, id, resultObject);
				// Any negative value is failure; zero is a valid count and is sent as success.
				if (value >= 0) {
					sendMessage(IMessageDefine.MSG_SHARE_COUNT_SUCCEED, Integer.valueOf(value));
				} else {
					sendMessage(IMessageDefine.MSG_SHARE_COUNT_FAILED, resultObject);
				}
			}

		});
	}

	/**
	 * 查询当前路线的角色
	 * 
	 * @param jid
	 * @param handler
	 */
	public void queryJourneyRole(int jid, BaseHandler handler) {
		// Copied into a final local so the anonymous task can capture it.
		final int journeyId = jid;
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {

			@Override
			public void dispose(ResultObject resultObject) {
				int role = JourneyApi.defaultApi().queryRole(journeyId, resultObject);
				// A role of -10 sends nothing, not even a failure message, so the handler must not
				// wait for a reply in that case.
				if (role != -10) {
					sendMessage(IMessageDefine.MSG_JOURNEY_ROLE, Integer.valueOf(role));
				}

			}
		});
	}

}
