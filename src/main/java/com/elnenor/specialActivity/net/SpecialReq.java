/*
 * Wraps the topic, activity and article endpoints: each request method checks connectivity, builds
 * a JSON parameter object, runs a blocking GET through CommonRequestUtil on the shared
 * ThreadPoolUtil pool, decodes the reply into a bean and posts the outcome to a ReqListener
 * through the caller's Handler. The listener hears networkInvalid synchronously when offline;
 * otherwise it gets onPreRequest on the calling thread, and later at most one of onFailure,
 * onSuccess or onException on the Handler's thread. AppInterface supplies every endpoint, the API
 * version, the app name and version. initActivitySetInfo uses the same list request without a
 * listener and mirrors the first page into the AlbumDBManager activity table through
 * SpecialBeenToActivityBeen. getReportParams only builds and returns a request string for the
 * report endpoint.
 */
package com.elnenor.specialActivity.net;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.garmevio.cloudalbumlibs.utils.NetWorkUtils;

import com.elnenor.album.tool.AlbumDBManager;
import com.elnenor.specialActivity.bean.ActivityImageInfo;
import com.elnenor.specialActivity.bean.ActivitySetInfoBeen;
import com.elnenor.specialActivity.bean.ArticleBaseBean;
import com.elnenor.specialActivity.bean.ArticleDetailBean;
import com.elnenor.specialActivity.bean.CompositionLine;
import com.elnenor.specialActivity.bean.SpecialDetailBean;
import com.elnenor.specialActivity.bean.SpecialListInfo;
import com.elnenor.system.AppInterface;
import com.elnenor.utils.ServerJsonUtil;
import com.elnenor.utils.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题/活动 网络请求类
 */
public class SpecialReq
{

    /**
     * Converts one topic-list entry into the ActivitySetInfoBeen row type stored by
     * AlbumDBManager, filling fields the server may omit with fixed fallbacks; it returns null
     * only when the input itself is null.
     */
    @Nullable
    public static ActivitySetInfoBeen SpecialBeenToActivityBeen(SpecialListInfo.DataBean.SpecialBean specialBean)
    {
        if (specialBean != null)
        {
            ActivitySetInfoBeen activitySetInfoBeen = new ActivitySetInfoBeen();
            activitySetInfoBeen.setTopic_id(specialBean.getTopicId());
            activitySetInfoBeen.setTitle(specialBean.getTitle());
            activitySetInfoBeen.setCover_img_url(specialBean.getCoverImgUrl());
            // An empty or null count string becomes 0 and "12" becomes 12L; any other non-numeric
            // text makes Long.parseLong throw NumberFormatException to the caller, and the article
            // count on the next line follows the same rule.
            activitySetInfoBeen.setLike_num(TextUtils.isEmpty(specialBean.getLikeNum()) ? 0 : Long.parseLong(specialBean.getLikeNum()));
            activitySetInfoBeen.setArticle_num(TextUtils.isEmpty(specialBean.getArticleNum()) ? 0 : Long.parseLong(specialBean.getArticleNum()));
            activitySetInfoBeen.setUser_id(specialBean.getUserId());
            // Each of the three user fields checks getUserInfo() on its own, so a missing user
            // object leaves nickname, sex and avatar all null rather than failing.
            activitySetInfoBeen.setNickname(specialBean.getUserInfo() != null ? specialBean.getUserInfo().getNickname() : null);
            activitySetInfoBeen.setSex(specialBean.getUserInfo() != null ? specialBean.getUserInfo().getSex() : null);
            activitySetInfoBeen.setAvatar(specialBean.getUserInfo() != null ? specialBean.getUserInfo().getAvatar() : null);
            activitySetInfoBeen.setContent(specialBean.getContent());
            // With no status object the entry is stored as status code 4 together with the text
            // "活动已结束" (activity has ended), so the code and text stay consistent with each other.
            activitySetInfoBeen.setStatus_code(specialBean.getStatus() != null ? specialBean.getStatus().getStatusCode() : 4);
            activitySetInfoBeen.setStatus_text(specialBean.getStatus() != null ? specialBean.getStatus().getStatusText() : "活动已结束");
            activitySetInfoBeen.setTime_range(specialBean.getTimeRange());
            activitySetInfoBeen.setLabel(specialBean.getLabel());
            activitySetInfoBeen.setReadNum(specialBean.getReadNum());
            return activitySetInfoBeen;
        }
        // initActivitySetInfo drops these null results instead of inserting them.
        return null;
    }

    /**
     * @param context
     * @param user_id     用户ID
     * @param accessToken 登录令牌, 未登录传null
     * @param page        当前页码
     * @param page_size   每页数量
     * @param handler
     * @param listener
     * @Description 获取专题列表简单信息
     */
    public static void getSpecialListInfo(final Context context, final String user_id, final String accessToken, final int page, final int page_size,
                                          final Handler handler, final ReqListener<SpecialListInfo> listener)
    {
        // The connectivity check runs on the calling thread before anything else, so an offline
        // call gets networkInvalid and never onPreRequest or any later callback.
        if (!NetWorkUtils.isNetworkConnected(context))
        {
            listener.networkInvalid();
            return;
        }
        // onPreRequest fires synchronously on the caller's thread before the task is queued, so
        // any UI it starts is already in place when a result is posted.
        listener.onPreRequest();
        final JSONObject params = new JSONObject();
        final AppInterface appInterface = AppInterface.GetInstance(context);
        try
        {
            // Credentials are added only when both are non-empty; if either is missing the request
            // goes out anonymously, matching the Javadoc note that a logged-out caller passes
            // null.
            if (!TextUtils.isEmpty(user_id) && !TextUtils.isEmpty(accessToken))
            {
                params.put("user_id", user_id);
                params.put("access_token", accessToken);
            }
            // quan_id comes from the AppInterface configuration rather than from the caller, so
            // every list request from this app targets the same list.
            params.put("quan_id", appInterface.getSpecial_list_req_id());
            params.put("page", page);
            params.put("page_size", page_size);
        } catch (JSONException e)
        {
            e.printStackTrace();
            listener.onFailure();
        }
        // The Runnable captures the finished params object; it runs on a pool thread because
        // CommonRequestUtil.get performs the network call and blocks until a reply or failure.
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // A null decode result covers both a request that produced nothing and a reply the
                // decoder could not turn into a SpecialListInfo; both are reported as onFailure.
                final SpecialListInfo info = SpecialListInfo.decodeSpecialListInfo(
                        CommonRequestUtil.get(context, appInterface.getSpecialListApi(), appInterface.getSpecialReqApiVer(), appInterface.GetAppName(), appInterface.GetAppVer(), params));
                // The request has already been made at this point, but with no Handler there is no
                // thread to post to, so the result is dropped and the listener receives nothing
                // after onPreRequest.
                if (handler == null)
                {
                    return;
                }
                if (info == null)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.onFailure();
                        }
                    });
                    return;
                }
                // Success depends only on the nested data.status.code being 0; the outer
                // info.getCode() is consulted only in the else branch to decide which error to
                // report.
                if (info != null && info.getData() != null && info.getData().getStatus() != null && info.getData().getStatus().getCode() == 0)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.onSuccess(info);
                        }
                    });
                } else
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                if (info != null)
                                {
                                    // The outer code picks the error source: 200 reports the
                                    // nested status code and message, 205 reports the outer code
                                    // and message, and any other outer code posts no callback at
                                    // all.
                                    switch (info.getCode())
                                    {
                                        case 200:
                                            // If data or status is missing under outer code 200,
                                            // this line throws NullPointerException, which the
                                            // surrounding catch prints, so the listener gets no
                                            // callback in that case.
                                            listener.onException(info.getData().getStatus().getCode(), info.getData().getStatus().getMsg());
                                            break;
                                        case 205:
                                            listener.onException(info.getCode(), info.getMessage());
                                            break;
                                    }
                                }
                            } catch (Throwable throwable)
                            {
                                throwable.printStackTrace();
                            }
                        }
                    });
                }
            }
        };
        // The task is queued on the shared pool and the method returns at once; all outcomes after
        // onPreRequest arrive later through the Handler.
        ThreadPoolUtil.getInstance().addTaskInMyThPool(runnable);
    }

    /**
     * Silently refreshes the locally cached activity list from the first page of 10 entries; it
     * takes no listener, does nothing while offline and reports no errors.
     */
    public static void initActivitySetInfo(final Context context)
    {
        if (!NetWorkUtils.isNetworkConnected(context))
        {
            return;
        }
        final JSONObject params = new JSONObject();
        final AppInterface appInterface = AppInterface.GetInstance(context);
        try
        {
            params.put("quan_id", appInterface.getSpecial_list_req_id());
            params.put("page", 1);
            params.put("page_size", 10);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                final SpecialListInfo info = SpecialListInfo.decodeSpecialListInfo(
                        CommonRequestUtil.get(context, appInterface.getSpecialListApi(), appInterface.getSpecialReqApiVer(), appInterface.GetAppName(), appInterface.GetAppVer(), params));
                // Only a reply whose nested status code is 0 touches the database, so a failed or
                // malformed reply leaves the existing cache untouched.
                if (info != null && info.getData() != null && info.getData().getStatus() != null && info.getData().getStatus().getCode() == 0)
                {
                    SpecialListInfo.DataBean data = info.getData();
                    if (data != null)
                    {
                        List<SpecialListInfo.DataBean.SpecialBean> result = data.getResult();
                        if (result != null && result.size() > 0)
                        {
                            // Each server entry is converted in order; a null entry converts to
                            // null and is skipped, so newData can be shorter than result.
                            List<ActivitySetInfoBeen> newData = new ArrayList<>();
                            for (SpecialListInfo.DataBean.SpecialBean elementBean : result)
                            {
                                ActivitySetInfoBeen beenTmp = SpecialBeenToActivityBeen(elementBean);
                                if (beenTmp != null)
                                {
                                    newData.add(beenTmp);
                                }
                            }
                            // Delete followed by insert replaces the whole table; doing it only
                            // when at least one row converted means a page whose entries all
                            // converted to null keeps the previous cache.
                            if (newData.size() > 0)
                            {
                                AlbumDBManager.deleteAllActivitySetInfo(context);
                                AlbumDBManager.updateOrInsert(context, newData);
                            }
                        } else
                        {
                            // A successful reply with a null or empty result list means the server
                            // has no activities, so the cached table is cleared to match; for
                            // example a first page with 0 entries empties the table.
                            SpecialListInfo.DataBean.StatusBean status = info.getData().getStatus();
                            if (status != null && status.getCode() == 0)
                            {
                                AlbumDBManager.deleteAllActivitySetInfo(context);
                            }
                        }
                    }
                }
            }
        };
        // Queued on the same shared pool as the listener-based requests, so it runs in parallel
        // with them and its ordering against any other request is not fixed.
        ThreadPoolUtil.getInstance().addTaskInMyThPool(runnable);
    }

    /**
     * @param context
     * @param user_id     用户ID
     * @param accessToken 登录令牌
     * @param topic_id    专题ID
     * @param type        请求类型
     * @param page        当前页码
     * @param page_size   每页数量
     * @param handler
     * @param listener
     * @Description 获取专题, 活动详情
     */
    public static void getSpecialDetailInfo(final Context context,
                                            final String user_id,
                                            final String accessToken,
                                            final int topic_id,
                                            final int type,
                                            final int page,
                                            final int page_size,
                                            final Handler handler,
                                            final ReqListener<Object> listener)
    {
        if (!NetWorkUtils.isNetworkConnected(context))
        {
            listener.networkInvalid();
            return;
        }
        // onPreRequest is called after the offline check, so networkInvalid and onPreRequest are
        // mutually exclusive for a single call.
        listener.onPreRequest();
        final JSONObject params = new JSONObject();
        try
        {
            if (!TextUtils.isEmpty(user_id) && !TextUtils.isEmpty(accessToken))
            {
                params.put("user_id", user_id);
                params.put("access_token", accessToken);
            }
            // topic_id and type are sent as integers and passed through unchanged; this method
            // does not interpret type itself.
            params.put("topic_id", topic_id);
            params.put("type", type);
            params.put("page", page);
            params.put("page_size", page_size);
        } catch (JSONException e)
        {
            e.printStackTrace();
            listener.onFailure();
        }
        final AppInterface appInterface = AppInterface.GetInstance(context);
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // The listener is typed ReqListener<Object>, so onSuccess receives the decoded
                // SpecialDetailBean as a plain Object and the caller must cast it.
                final SpecialDetailBean bean = SpecialDetailBean.decodeSpecialDetailInfo(
                        CommonRequestUtil.get(context, appInterface.getSpecialDetailApi(), appInterface.getSpecialReqApiVer(), appInterface.GetAppName(), appInterface.GetAppVer(), params));
                if (handler == null)
                {
                    return;
                }
                if (bean == null)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.onFailure();
                        }
                    });
                    return;
                }
                // As in the list request, only the nested status code 0 counts as success; the
                // outer code is left for the error branch.
                if (bean != null && bean.getData() != null && bean.getData().getStatus() != null && bean.getData().getStatus().getCode() == 0)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.onSuccess(bean);
                        }
                    });
                } else
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (bean != null)
                            {
                                switch (bean.getCode())
                                {
                                    case 200:
                                        // The defaults 0 and "" mean an outer code 200 always
                                        // produces an onException callback here, even when data or
                                        // status is missing, instead of throwing.
                                        int code = 0;
                                        String error_msg = "";
                                        if (bean.getData() != null && bean.getData().getStatus() != null)
                                        {
                                            code = bean.getData().getStatus().getCode();
                                            error_msg = bean.getData().getStatus().getMsg();
                                        }
                                        listener.onException(code, error_msg);
                                        break;
                                    // Outer code 205 reports the top-level code and message; any
                                    // other outer code falls through the switch and the listener
                                    // receives nothing.
                                    case 205:
                                        listener.onException(bean.getCode(), bean.getMessage());
                                        break;
                                }
                            }
                        }
                    });
                }
            }
        };
        ThreadPoolUtil.getInstance().addTaskInMyThPool(runnable);
    }

    /**
     * Fetches one page of an article's detail; user_id and art_id must be decimal integer strings,
     * because Integer.parseInt throws NumberFormatException, which the JSONException catch does
     * not handle, out of this method after onPreRequest has already fired.
     */
    public static void getArticleDetaile(final Context context,
                                         final String user_id,
                                         final String accessToken,
                                         final String art_id,
                                         final int page,
                                         final int page_size,
                                         final Handler handler,
                                         final ReqListener<ArticleDetailBean> listener)
    {
        if (!NetWorkUtils.isNetworkConnected(context))
        {
            listener.networkInvalid();
            return;
        }
        listener.onPreRequest();
        final JSONObject params = new JSONObject();
        try
        {
            // Unlike the topic requests, credentials are always sent here; a null user_id does not
            // fall back to an anonymous request but makes parseInt throw.
            params.put("user_id", Integer.parseInt(user_id));
            params.put("access_token", accessToken);
            params.put("art_id", Integer.parseInt(art_id));
            params.put("page", page);
            params.put("page_size", page_size);
        } catch (JSONException e)
        {
            e.printStackTrace();
            listener.onFailure();
        }
        final AppInterface appInterface = AppInterface.GetInstance(context);
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // The reply is decoded as ArticleDetailBean and handed to onSuccess with its real
                // type, unlike the Object-typed detail listener above.
                final ArticleDetailBean bean = ArticleDetailBean.decodeArticleDetailBeanInfo(
                        CommonRequestUtil.get(context, appInterface.getArticleDetailApi(), appInterface.getSpecialReqApiVer(), appInterface.GetAppName(), appInterface.GetAppVer(), params));
                if (handler == null)
                {
                    return;
                }
                if (bean == null)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.onFailure();
                        }
                    });
                    return;
                }
                if (bean != null && bean.getData() != null && bean.getData().getStatus() != null && bean.getData().getStatus().getCode() == 0)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.onSuccess(bean);
                        }
                    });
                } else
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (bean != null)
                            {
                                switch (bean.getCode())
                                {
                                    case 200:
                                        // Under outer code 200 a missing data or status object is
                                        // reported as code 0 with an empty message rather than
                                        // throwing.
                                        listener.onException(bean.getData() != null && bean.getData().getStatus() != null ? bean.getData().getStatus().getCode() : 0,
                                                bean.getData() != null && bean.getData().getStatus() != null ? bean.getData().getStatus().getMsg() : "");
                                        break;
                                    case 205:
                                        listener.onException(bean.getCode(), bean.getMessage());
                                        break;
                                }
                            }
                        }
                    });
                }
            }
        };
        ThreadPoolUtil.getInstance().addTaskInMyThPool(runnable);
    }

    /**
     * Sends a like for one article and reports through the same callback pattern as the other
     * requests; both ids must be decimal integer strings for Integer.parseInt.
     */
    public static void ArticleLike(final Context context,
                                   final String user_id,
                                   final String accessToken,
                                   final String art_id,
                                   final Handler handler,
                                   final ReqListener<Object> listener)
    {
        if (!NetWorkUtils.isNetworkConnected(context))
        {
            listener.networkInvalid();
            return;
        }
        listener.onPreRequest();
        final JSONObject params = new JSONObject();
        try
        {
            params.put("user_id", Integer.parseInt(user_id));
            params.put("art_id", Integer.parseInt(art_id));
            params.put("access_token", accessToken);
        } catch (JSONException e)
        {
            e.printStackTrace();
            listener.onFailure();
        }
        final AppInterface appInterface = AppInterface.GetInstance(context);
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // Like, dislike, create and delete all decode into ArticleBaseBean, so only the
                // endpoint taken from AppInterface differs between them.
                final ArticleBaseBean bean = ArticleBaseBean.decodeArticleBaseBeanInfo(
                        CommonRequestUtil.get(context, appInterface.getArticleLikeApi(), appInterface.getSpecialReqApiVer(), appInterface.GetAppName(), appInterface.GetAppVer(), params));
                if (handler == null)
                {
                    return;
                }
                if (bean == null)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.onFailure();
                        }
                    });
                    return;
                }
                // Success again requires the nested status code 0; outer codes 200 and 205 select
                // the error source in the else branch, and other codes post nothing.
                if (bean != null && bean.getData() != null && bean.getData().getStatus() != null && bean.getData().getStatus().getCode() == 0)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.onSuccess(bean);
                        }
                    });
                } else
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (bean != null)
                            {
                                switch (bean.getCode())
                                {
                                    case 200:
                                        listener.onException(bean.getData() != null && bean.getData().getStatus() != null ? bean.getData().getStatus().getCode() : 0,
                                                bean.getData() != null && bean.getData().getStatus() != null ? bean.getData().getStatus().getMsg() : "");
                                        break;
                                    case 205:
                                        listener.onException(bean.getCode(), bean.getMessage());
                                        break;
                                }
                            }
                        }
                    });
                }
            }
        };
        ThreadPoolUtil.getInstance().addTaskInMyThPool(runnable);
    }

    /**
     * Same flow and parameters as ArticleLike, but sent to the dislike endpoint from AppInterface.
     */
    public static void ArticleDislike(final Context context,
                                      final String user_id,
                                      final String accessToken,
                                      final String art_id,
                                      final Handler handler,
                                      final ReqListener<Object> listener)
    {
        if (!NetWorkUtils.isNetworkConnected(context))
        {
            listener.networkInvalid();
            return;
        }
        listener.onPreRequest();
        final JSONObject params = new JSONObject();
        try
        {
            params.put("user_id", Integer.parseInt(user_id));
            params.put("art_id", Integer.parseInt(art_id));
            params.put("access_token", accessToken);
        } catch (JSONException e)
        {
            e.printStackTrace();
            listener.onFailure();
        }
        final AppInterface appInterface = AppInterface.GetInstance(context);
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // The reply shape matches the like request, so the same ArticleBaseBean decoder
                // and success rule apply.
                final ArticleBaseBean bean = ArticleBaseBean.decodeArticleBaseBeanInfo(
                        CommonRequestUtil.get(context, appInterface.getArticleDislikeApi(), appInterface.getSpecialReqApiVer(), appInterface.GetAppName(), appInterface.GetAppVer(), params));
                if (handler == null)
                {
                    return;
                }
                if (bean == null)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.onFailure();
                        }
                    });
                    return;
                }
                if (bean != null && bean.getData() != null && bean.getData().getStatus() != null && bean.getData().getStatus().getCode() == 0)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.onSuccess(bean);
                        }
                    });
                } else
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (bean != null)
                            {
                                switch (bean.getCode())
                                {
                                    case 200:
                                        listener.onException(bean.getData() != null && bean.getData().getStatus() != null ? bean.getData().getStatus().getCode() : 0,
                                                bean.getData() != null && bean.getData().getStatus() != null ? bean.getData().getStatus().getMsg() : "");
                                        break;
                                    case 205:
                                        listener.onException(bean.getCode(), bean.getMessage());
                                        break;
                                }
                            }
                        }
                    });
                }
            }
        };
        ThreadPoolUtil.getInstance().addTaskInMyThPool(runnable);
    }

    /**
     * @Description 创建一个文章
     */
    public static void createArticle(final Context context,
                                     final String user_id,
                                     final String accessToken,
                                     final ActivityImageInfo createCoverImgInfo,
                                     final ArrayList<ActivityImageInfo> multi_img,
                                     final String label,
                                     final String topic_id,
                                     final CompositionLine compositionLine,
                                     final String pkArtId,
                                     final Handler handler,
                                     final ReqListener<ArticleBaseBean> listener)
    {
        // Creates an article from cover and gallery images, an optional activity tag and an
        // optional composition record; user_id must parse as an integer, while topic_id and
        // pkArtId are sent as strings.
        if (!NetWorkUtils.isNetworkConnected(context))
        {
            listener.networkInvalid();
            return;
        }
        listener.onPreRequest();
        final JSONObject params = new JSONObject();
        try
        {
            params.put("user_id", Integer.parseInt(user_id));
            params.put("access_token", accessToken);
            // type and is_camhomme are always 1 for this request; the caller cannot change them.
            params.put("type", 1);
            params.put("is_camhomme", 1);
            // Cover URL and size are sent only with a cover object; without one, the request has
            // no cover fields at all.
            if (createCoverImgInfo != null)
            {
                params.put("cover_img_url", createCoverImgInfo.getImageUrl());
                params.put("cover_width", createCoverImgInfo.getImageW());
                params.put("cover_height", createCoverImgInfo.getImageH());
            }
            // Null list entries are skipped, so the array can be shorter than the list; for
            // example three images with a null in the middle give a two-element multi_img array,
            // and a list of only nulls still sends an empty array.
            if (multi_img != null && multi_img.size() > 0)
            {
                JSONArray array = new JSONArray();
                for (int i = 0; i < multi_img.size(); i++)
                {
                    ActivityImageInfo activityImageInfo = multi_img.get(i);
                    if (activityImageInfo == null)
                    {
                        continue;
                    }
                    JSONObject imgJson = new JSONObject();
                    imgJson.put("url", activityImageInfo.getImageUrl());
                    imgJson.put("width", activityImageInfo.getImageW());
                    imgJson.put("height", activityImageInfo.getImageH());
                    array.put(imgJson);
                }
                params.put("multi_img", array);
            }
            // come_from is always 7 for articles created through this method.
            params.put("come_from", 7);
            // The activity tag is sent only when both label and topic_id are non-empty, as one
            // nested object; supplying just one of them sends no tag.
            if (!TextUtils.isEmpty(topic_id) && !TextUtils.isEmpty(label))
            {
                JSONObject obj = new JSONObject();
                obj.put("label", label);
                obj.put("topic_id", topic_id);
                params.put("activity_tag", obj);
            }
            // The composition block is sent only when the CompositionLine reports that it has one;
            // its images and scale are copied into a nested object.
            if (compositionLine != null && compositionLine.isHasCompositionLine())
            {
                JSONObject obj = new JSONObject();
                obj.put("material_img", compositionLine.getMaterial_img());
                obj.put("face_img", compositionLine.getFace_img());
                obj.put("compose_img", compositionLine.getCompose_img());
                obj.put("scale", compositionLine.getScale());
                // pk_art_id exists only inside composition_line, so pkArtId is ignored whenever no
                // composition line is sent.
                if (!TextUtils.isEmpty(pkArtId))
                {
                    obj.put("pk_art_id", pkArtId);
                }
                params.put("composition_line", obj);
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
            listener.onFailure();
        }
        final AppInterface appInterface = AppInterface.GetInstance(context);
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // Even though the request creates data, it goes through the same
                // CommonRequestUtil.get call as the read requests, with the create endpoint from
                // AppInterface.
                final ArticleBaseBean bean = ArticleBaseBean.decodeArticleBaseBeanInfo(
                        CommonRequestUtil.get(context, appInterface.getCreateArticleApi(), appInterface.getSpecialReqApiVer(), appInterface.GetAppName(), appInterface.GetAppVer(), params));
                if (handler == null)
                {
                    return;
                }
                if (bean == null)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.onFailure();
                        }
                    });
                    return;
                }
                // A created article counts as successful only when the nested status code is 0;
                // onSuccess receives the decoded ArticleBaseBean with its real type.
                if (bean != null && bean.getData() != null && bean.getData().getStatus() != null && bean.getData().getStatus().getCode() == 0)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.onSuccess(bean);
                        }
                    });
                } else
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (bean != null)
                            {
                                switch (bean.getCode())
                                {
                                    case 200:
                                        listener.onException(bean.getData() != null && bean.getData().getStatus() != null ? bean.getData().getStatus().getCode() : 0,
                                                bean.getData() != null && bean.getData().getStatus() != null ? bean.getData().getStatus().getMsg() : "");
                                        break;
                                    case 205:
                                        listener.onException(bean.getCode(), bean.getMessage());
                                        break;
                                }
                            }
                        }
                    });
                }
            }
        };
        ThreadPoolUtil.getInstance().addTaskInMyThPool(runnable);
    }

    /**
     * Deletes one article by id with the same parameter set as like and dislike; both ids must be
     * decimal integer strings.
     */
    public static void deleteArticle(final Context context,
                                     final String user_id,
                                     final String accessToken,
                                     final String art_id,
                                     final Handler handler,
                                     final ReqListener<Object> listener)
    {
        if (!NetWorkUtils.isNetworkConnected(context))
        {
            listener.networkInvalid();
            return;
        }
        listener.onPreRequest();
        final JSONObject params = new JSONObject();
        try
        {
            params.put("user_id", Integer.parseInt(user_id));
            params.put("art_id", Integer.parseInt(art_id));
            params.put("access_token", accessToken);
        } catch (JSONException e)
        {
            e.printStackTrace();
            listener.onFailure();
        }
        final AppInterface appInterface = AppInterface.GetInstance(context);
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // The delete endpoint comes from AppInterface and the reply is decoded as
                // ArticleBaseBean like the other article actions.
                final ArticleBaseBean bean = ArticleBaseBean.decodeArticleBaseBeanInfo(
                        CommonRequestUtil.get(context, appInterface.getDeleteArticleApi(), appInterface.getSpecialReqApiVer(), appInterface.GetAppName(), appInterface.GetAppVer(), params));
                if (handler == null)
                {
                    return;
                }
                if (bean == null)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.onFailure();
                        }
                    });
                    return;
                }
                // Success and error routing match the other article requests: nested code 0
                // succeeds, and outer codes 200 and 205 choose the error source.
                if (bean != null && bean.getData() != null && bean.getData().getStatus() != null && bean.getData().getStatus().getCode() == 0)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.onSuccess(bean);
                        }
                    });
                } else
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (bean != null)
                            {
                                switch (bean.getCode())
                                {
                                    case 200:
                                        listener.onException(bean.getData() != null && bean.getData().getStatus() != null ? bean.getData().getStatus().getCode() : 0,
                                                bean.getData() != null && bean.getData().getStatus() != null ? bean.getData().getStatus().getMsg() : "");
                                        break;
                                    case 205:
                                        listener.onException(bean.getCode(), bean.getMessage());
                                        break;
                                }
                            }
                        }
                    });
                }
            }
        };
        ThreadPoolUtil.getInstance().addTaskInMyThPool(runnable);
    }

    /**
     * Builds, but does not send, a report request: it returns the string from
     * ServerJsonUtil.buildRequestDefault for a GET to the report endpoint, and it does no
     * connectivity check and takes no listener.
     */
    public static String getReportParams(final Context context,
                                         final String user_id,
                                         final String accessToken,
                                         final String cmp_type,
                                         final String cmp_content_id)
    {
        final JSONObject params = new JSONObject();
        try
        {
            // user_id must be a decimal integer string; the content type and id are passed through
            // as strings without checks.
            params.put("user_id", Integer.parseInt(user_id));
            params.put("access_token", accessToken);
            params.put("cmp_type", cmp_type);
            params.put("cmp_content_id", cmp_content_id);
        } catch (JSONException e)
        {
            // A JSONException is only printed, so the request is still built from whatever fields
            // were added before it.
            e.printStackTrace();
        }
        AppInterface apiFactory = AppInterface.GetInstance(context);
        // Unlike the other requests, this call passes the API version and app name but no app
        // version.
        return ServerJsonUtil.buildRequestDefault(ServerJsonUtil.HttpMethod.GET, apiFactory.getReportArticleApi(), apiFactory.getSpecialReqApiVer(),
                apiFactory.GetAppName(), params);
    }


}
