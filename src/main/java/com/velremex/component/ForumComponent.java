/*
 * Singleton component for forum replies, convokes and travel news. Each public method queues a
 * task on AsyncTaskExecutor that calls ForumApi and posts to the given BaseHandler either a
 * success message with the data or a failure message with the ResultObject. Travel-news lists and
 * the caller's own convokes use AsyncCacheTask, with an onQueryDbCache hook that replays a page
 * read from ListBeanDao on the calling thread and an onQueryWebApi hook that asks ForumApi. Page 1
 * web results are written back to ListBeanDao under keys built from the owner or account. Cached
 * pages are tagged with fromType -1 and web pages with 1.
 */
package com.velremex.component;

import com.velremex.asynctask.AsyncCacheTask;
import com.velremex.asynctask.AsyncNetworkTask;
import com.velremex.asynctask.AsyncTaskExecutor;
import com.velremex.asynctask.BaseHandler;
import com.velremex.bean.ConvokeBean;
import com.velremex.bean.ForumBean;
import com.velremex.bean.ListBeans;
import com.velremex.bean.PageInfo;
import com.velremex.bean.ResultObject;
import com.velremex.bean.Timestamp;
import com.velremex.bean.TravelNewBean;
import com.velremex.bean.parser.ForumParser;
import com.velremex.config.IMessageDefine;
import com.velremex.db.ListBeanDao;
import com.velremex.db.SystemDao;
import com.velremex.utils.StringUtils;
import com.velremex.web.ForumApi;

public final class ForumComponent extends AbstractComponent {
    private static ForumComponent _instance;

    private ForumComponent() {
        // 阻止实例化
    }

    /**
     * Lazily created on first call; later calls share the one instance.
     */
    public static ForumComponent defaultComponent() {
        if (_instance == null) {
            _instance = new ForumComponent();
        }
        return _instance;
    }

    /**
     * Loads one page of replies for the forum item id, passing sort and master through to
     * ForumApi; a null page means failure.
     */
    public void queryReplay(final int id, final int pageIndex, final String sort, final String uid, final boolean master,
            BaseHandler response) {
        AsyncTaskExecutor.executeTask(new AsyncNetworkTask(response) {
            @Override
            public void dispose(ResultObject result) {
                PageInfo<ForumBean> info = ForumApi.defaultApi().queryReplayBeans(id, pageIndex, sort, master, result);
                if (info != null) {
                    if(StringUtils.isEmpty(uid))
                        SystemDao.defaultDao().parserForumPraiser(uid, info.getDatas());
                    sendMessage(IMessageDefine.MSG_CONVOKE_QUERY_SUCCEED, info);
                } else
                    sendMessage(IMessageDefine.MSG_CONVOKE_QUERY_FAILED, result);
            }
        });
    }

    public void addReplay(final ForumBean bean, final Timestamp stamp, BaseHandler response) {
        AsyncTaskExecutor.executeTask(new AsyncNetworkTask(response) {
            
            @Override
            public void dispose(ResultObject result) {
                if(StringUtils.isEmpty(stamp.getStamp())) {
                    // 加了stamp，所以需要先生成stamp了
                    stamp.generateStamp();
                }
                boolean noerror = ForumApi.defaultApi().addReplay(bean, stamp, result);
                // After a successful save a new stamp is generated, so a later reply through the
                // same Timestamp does not reuse the one just sent.
                if (noerror){
                    stamp.generateStamp();
                    sendMessage(IMessageDefine.MSG_REPLAY_SAVE_SUCCEED);
                } else {
                    sendMessage(IMessageDefine.MSG_REPLAY_SAVE_FAILED, result);
                }
            }
        });
    }

    /**
     * myConvoke true takes the cached path keyed by account, e.g. account 42 gives key
     * "42convokes"; false goes straight to the web API with nothing cached.
     */
    public void queryConvokes(final String key, final int pageIndex, final int account, BaseHandler response, final boolean myConvoke) {
        if(myConvoke) {
            final String uniqueKey = account + "convokes";
            // Page pageIndex is read from the local store here, on the caller's thread, and
            // captured by the task below; null means nothing is cached for that page.
            final ListBeans bean = ListBeanDao.defaultDao().queryList(uniqueKey, pageIndex);
            AsyncTaskExecutor.executeTask(new AsyncCacheTask(response){
                
                @Override
                public void onQueryDbCache() {
                    if(bean != null) {
                        PageInfo<ConvokeBean> info = new PageInfo<ConvokeBean>();
                        info.setPageIndex(pageIndex);
                        info.setFromType(-1);
                        // The cached page is posted and the dialog dismissed only if its JSON
                        // parses; a parse failure posts nothing from this hook.
                        if(ForumParser.parserConvokeBeans(bean.getJson(), info)) {
                            sendMessage(IMessageDefine.MSG_CONVOKE_QUERY_SUCCEED, info);
                            notifyDismissDialog();
                        }
                    }
                }
                
                @Override
                public void onQueryWebApi(ResultObject result) {
                    PageInfo<ConvokeBean> info = ForumApi.defaultApi().queryConvokeBeans(key, pageIndex, account, result, myConvoke);
                    if (info != null) {
                        // Web pages carry fromType 1, while the cached page above carries -1.
                        info.setFromType(1);
                        sendMessage(IMessageDefine.MSG_CONVOKE_QUERY_SUCCEED, info);
                        notifyDismissDialog();
                        // Only page 1 is written to the cache, using the content held in result
                        // after the web query.
                        if(pageIndex == 1)
                            ListBeanDao.defaultDao().insertList(uniqueKey, result.getContent(), pageIndex);
                    } else
                        sendMessage(IMessageDefine.MSG_CONVOKE_QUERY_FAILED, result);
                }
                
            });
        } else {
            // The non-cached path posts the same message ids but neither dismisses the dialog nor
            // writes the cache.
            AsyncTaskExecutor.executeTask(new AsyncNetworkTask(response) {
                @Override
                public void dispose(ResultObject result) {
                    PageInfo<ConvokeBean> info = ForumApi.defaultApi().queryConvokeBeans(key, pageIndex, account, result, myConvoke);
                    if (info != null) {
                        info.setFromType(1);
                        sendMessage(IMessageDefine.MSG_CONVOKE_QUERY_SUCCEED, info);
                    } else
                        sendMessage(IMessageDefine.MSG_CONVOKE_QUERY_FAILED, result);
                }
            });
        }
    }

    /**
     * Publishes a new convoke; ForumApi's boolean result picks the success or failure message, and
     * nothing is cached.
     */
    public void publishConvoke(final ConvokeBean bean, BaseHandler response) {
        AsyncTaskExecutor.executeTask(new AsyncNetworkTask(response) {
            @Override
            public void dispose(ResultObject result) {
                boolean noerror = ForumApi.defaultApi().publishConvokeBean(bean, result);
                if(noerror) {
                    sendMessage(IMessageDefine.MSG_CONVOKE_SAVE_SUCCEED);
                } else 
                    sendMessage(IMessageDefine.MSG_CONVOKE_SAVE_FAILED, result);
            }
        });
    }

    /**
     * Loads a single convoke by id; a null bean is reported as failure.
     */
    public void queryConvoke(final int id, BaseHandler response) {
        AsyncTaskExecutor.executeTask(new AsyncNetworkTask(response) {
            @Override
            public void dispose(ResultObject result) {
                ConvokeBean bean = ForumApi.defaultApi().queryConvokeBean(id, result);
                if(bean!= null) {
                    sendMessage(IMessageDefine.MSG_CONVOKE_QUERY_SUCCEED, bean);
                } else
                    sendMessage(IMessageDefine.MSG_CONVOKE_QUERY_FAILED, result);
            }
        });
    }
    
    /**
     * Same stamp handling as addReplay; on success the posted bean itself is sent back with the
     * success message.
     */
    public void addTravelNew(final TravelNewBean bean, final Timestamp stamp, BaseHandler response) {
        AsyncTaskExecutor.executeTask(new AsyncNetworkTask(response) {
            
            @Override
            public void dispose(ResultObject result) {
                if(StringUtils.isEmpty(stamp.getStamp())) {
                    stamp.generateStamp();
                }
                boolean noerror = ForumApi.defaultApi().addTravelNew(bean, stamp, result);
                if(noerror) {
                    stamp.generateStamp();
                    sendMessage(IMessageDefine.MSG_TRAVEL_NEW_SAVE_SUCCEED, bean);
                } else
                    sendMessage(IMessageDefine.MSG_TRAVEL_NEW_SAVE_FAILED, result);
            }
        });
    }
    
    /**
     * Keys include the owner, e.g. owner 7 uses "travenew7" for the list and "travenew_hot7" for
     * the hot list; the list page is read here on the caller's thread.
     */
    public void queryTravelNew(final int pageIndex, BaseHandler response, final boolean myForum, final int owner, final String uid) {
        final String uniqueKey = "travenew" + owner;
        final String uniqueKeyHot = "travenew_hot" + owner;
        final ListBeans cache = ListBeanDao.defaultDao().queryList(uniqueKey, pageIndex);
        // When a cached page exists, the handler is told not to show a progress dialog for this
        // query.
        if(cache != null) {
            response.showProgressDialog(false);
        }
        AsyncTaskExecutor.executeTask(new AsyncCacheTask(response) {
            
            @Override
            public void onQueryDbCache() {
                if(cache != null) {
                    PageInfo<TravelNewBean> info = new PageInfo<TravelNewBean>();
                    info.setPageIndex(pageIndex);
                    info.setFromType(-1);
                    
                    // Hot items are parsed into info before the regular list; each is marked
                    // travelType 1 and only the first gets showType true, e.g. three hot items
                    // give true, false, false.
                    ListBeans hotcache = ListBeanDao.defaultDao().queryList(uniqueKeyHot, pageIndex);
                    if(hotcache != null) {
                        ForumParser.parserTravelBeans(hotcache.getJson(), info);
                        for (int index = 0; index < info.getDatas().size(); index++) {
                            TravelNewBean item = info.getDatas().get(index);
                            item.setTravelType(1);
                            item.setShowType(index == 0 ? true : false);
                        }
                    }
                    
                    // The cached page is posted only if the regular list parses; the hot-list
                    // parse result is not checked, so its failure does not stop it.
                    boolean noerror = ForumParser.parserTravelBeans(cache.getJson(), info);
                    if(StringUtils.isEmpty(uid))
                        SystemDao.defaultDao().parserPraiser(uid, info.getDatas());
                    if (noerror) {
                        sendMessage(IMessageDefine.MSG_TRAVEL_NEW_QUERY_SUCCEED, info);
                    }
                }
            }
            
            @Override
            public void onQueryWebApi(ResultObject result) {
                PageInfo<TravelNewBean> info = new PageInfo<TravelNewBean>();
                // Hot items are fetched only for page 1 of the public list (myForum false) and
                // seed info before queryTravelBeans fills in the regular list.
                if(!myForum && pageIndex == 1) {
                    PageInfo<TravelNewBean> hots = ForumApi.defaultApi().queryHotTravelBeans(result);
                    if(hots!= null)
                        info.addObjects(hots.getDatas());
                    // The hot list's content is cached here, right after its query and before the
                    // same result object is passed to queryTravelBeans.
                    ListBeanDao.defaultDao().insertList(uniqueKeyHot, result.getContent(), pageIndex);
                }
                
                boolean noerror = ForumApi.defaultApi().queryTravelBeans(info, pageIndex, result, myForum, owner);
                if (noerror) {
                    if(StringUtils.isEmpty(uid))
                        SystemDao.defaultDao().parserPraiser(uid, info.getDatas());
                    info.setFromType(1);
                    sendMessage(IMessageDefine.MSG_TRAVEL_NEW_QUERY_SUCCEED, info);
                    // Only the first page of the regular list is written to the cache.
                    if(pageIndex == 1)
                        ListBeanDao.defaultDao().insertList(uniqueKey, result.getContent(), pageIndex);
                } else {
                    sendMessage(IMessageDefine.MSG_TRAVEL_NEW_QUERY_FAILED, result);
                }
            }
        });
    }
    
    /**
     * Fetches one travel news item by id; a null bean is the failure case.
     */
    public void queryTravelNewById(final int id, final String uid, BaseHandler response) {
        AsyncTaskExecutor.executeTask(new AsyncNetworkTask(response) {
            @Override
            public void dispose(ResultObject result) {
                TravelNewBean info = ForumApi.defaultApi().queryTravelNewBean(id, result);
                if(info != null) {
                    if(StringUtils.isEmpty(uid))
                        SystemDao.defaultDao().parserPraiser(uid, info);
                    sendMessage(IMessageDefine.MSG_TRAVEL_NEW_QUERY_SUCCEED, info);
                } else {
                    sendMessage(IMessageDefine.MSG_TRAVEL_NEW_QUERY_FAILED, result);
                }
            }
        });
    }
    
    /**
     * Sends a praise or unpraise request for the bean; on success the bean is changed in place and
     * sent back with the message.
     */
    public void praiseTravelNewBy(final TravelNewBean bean, final String uid, final boolean praise, BaseHandler response) {
        AsyncTaskExecutor.executeTask(new AsyncNetworkTask(response) {
            
            @Override
            public void dispose(ResultObject result) {
                int num = ForumApi.defaultApi().praiseTravelNewBean(bean.getId(), uid, praise, result);
                // A return of -1 or lower means failure; any other value is the new praise count,
                // stored on the bean.
                if(num > -1) {
                    bean.setPraiseCount(num);
                    if(StringUtils.isEmpty(uid)) {
                        bean.setCanPraises("Y");
                        SystemDao.defaultDao().updatePraiser(uid, String.valueOf(bean.getId()), 1);
                    } else
                        bean.setCanPraises(bean.getCanPraises().equals("Y")?"N": "Y");
                    sendMessage(IMessageDefine.MSG_TRAVEL_NEW_PRIASE_SUCCEED, bean);
                } else
                    sendMessage(IMessageDefine.MSG_TRAVEL_NEW_PRIASE_FAILED, result);
            }
        });
    }
    
    /**
     * Same flow as praiseTravelNewBy, applied to a forum reply and using the forum praise message
     * ids.
     */
    public void praiseForumBean(final ForumBean bean, final String uid, final boolean praise, BaseHandler response) {
        AsyncTaskExecutor.executeTask(new AsyncNetworkTask(response) {
            
            @Override
            public void dispose(ResultObject result) {
                int num = ForumApi.defaultApi().praiseForumBean(bean.getId(), uid, praise, result);
                if(num > -1) {
                    bean.setPraiseCount(num);
                    if(StringUtils.isEmpty(uid)) {
                        bean.setCanPraises("Y");
                        SystemDao.defaultDao().updatePraiser(uid, String.valueOf(bean.getId()), 2);
                    } else
                        bean.setCanPraises(bean.getCanPraises().equals("Y")?"N": "Y");
                    sendMessage(IMessageDefine.MSG_FORUM_PRIASE_SUCCEED, bean);
                } else
                    sendMessage(IMessageDefine.MSG_FORUM_PRIASE_FAILED, result);
            }
        });
    }
}
