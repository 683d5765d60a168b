/*
 * Process-wide repository that takes RequestModel objects, posts them as Messages to its own
 * HandlerThread, and there dispatches each by action code to a loader. Each loader builds a URL
 * from ServerConstant and queues a Volley GET on one shared RequestQueue. Gson parses the response
 * into the ResponseModel made for that action, and the result goes to the single callback kept by
 * BaseRepository. HTTP and parse failures become a VGException carrying the action. dispose stops
 * the thread and clears the singleton, so the next getRepository builds a fresh instance, thread
 * and callback slot.
 */
package com.pelnelix.wishesmsg.repository;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pelnelix.wishesmsg.WishMessageApplication;
import com.pelnelix.wishesmsg.model.Category;
import com.pelnelix.wishesmsg.model.Post;
import com.pelnelix.wishesmsg.model.RequestModel;
import com.pelnelix.wishesmsg.model.ResponseModel;
import com.pelnelix.wishesmsg.model.VGException;
import com.pelnelix.wishesmsg.model.WishMessage;
import com.pelnelix.wishesmsg.utils.ServerConstant;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * WMRepository is a repository data fetcher.
 */

public class WMRepository extends BaseRepository {
    /**
     * Typed as BaseRepository and set back to null by dispose.
     */
    private static volatile BaseRepository instance;
    /**
     * Threshold in minutes compared with getMinutesDifference; 120 means an entry whose server
     * date is two hours old or more is invalidated.
     */
    private static long CACHE_INVALIDATE_TIME = 120;
    /**
     * Made on the first request, on handlerThread, and kept with its dispatcher threads for every
     * later one.
     */
    private RequestQueue requestQueue;

    /**
     * A fresh instance after dispose starts with a null callback, because the callback belongs to
     * the old instance; callers must call setCallback again.
     */
    public static BaseRepository getRepository() {
        if (instance == null) {
            instance = new WMRepository();
        }
        return instance;
    }

    /**
     * Constructor of WMRepository.
     */
    private WMRepository() {
        // The inherited fields are null in a new object, so the thread is always created and
        // started here; getLooper is called only after start, once the thread has prepared its
        // Looper.
        if (handlerThread == null) {
            handlerThread = new HandlerThread(BaseRepository.class.getName());
            handlerThread.start();
            if (repositoryHandler == null) {
                repositoryHandler = new DataProcessHandler(handlerThread.getLooper());
            }
        }
    }

    @Override
    public void request(RequestModel requestModel) {
        // Without a connection the request is dropped and only the popup is shown, so the caller's
        // callback gets neither a result nor an error.
        if(WishMessageApplication.isInternetAvailable()){
            Message msg = new Message();
            // arg1 carries the action code for DataProcessHandler's dispatch and obj the model the
            // loader reads parameters from.
            msg.arg1 = requestModel.getAction();
            msg.obj = requestModel;
            // repositoryHandler is null only after dispose, so a reference kept from before
            // dispose sends nothing.
            if (repositoryHandler != null) {
                repositoryHandler.sendMessage(msg);
            }
        }else{
            WishMessageApplication.showNoInternetPopUp(null);
        }

    }

    @Override
    public void request(RequestModel requestModel/*original*/, RequestModel requestModel2) {
        // The second model is never read, and unlike the one-argument request this posts without
        // checking the connection.
        Message msg = new Message();
        msg.arg1 = requestModel.getAction();
        msg.obj = requestModel;
        if (repositoryHandler != null) {
            repositoryHandler.sendMessage(msg);
        }
    }

    @Override
    public void dispose() {
        // dispose works on the static instance, not necessarily this object. On API 18 and later
        // quitSafely lets messages already due finish, while quit drops them. Pending messages are
        // then removed and every reference cleared.
        if (instance.handlerThread != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                instance.handlerThread.quitSafely();
            } else {
                instance.handlerThread.quit();
            }
            instance.repositoryHandler.removeCallbacksAndMessages(null);
            instance.repositoryHandler = null;
            instance.handlerThread = null;
            instance = null;
        }
    }

    /**
     * Created lazily with the application context; the loaders are its only callers.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(WishMessageApplication.getContext());
        }
        return requestQueue;
    }

    /**
     * The Handler used to handle network calling request
     */
    private class DataProcessHandler extends Handler {
        public DataProcessHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each branch makes a new ResponseModel tagged with the same action so Presenter can
            // route the result; an unlisted code such as 4 is ignored and no callback fires.
            if (msg.arg1 == 1) {
                RequestModel requestModel = (RequestModel) msg.obj;
                ResponseModel responseModel = new ResponseModel();
                responseModel.setAction(1);
                loadCategoryList(requestModel, responseModel);
            }
            else if (msg.arg1 == 2) {
                RequestModel requestModel = (RequestModel) msg.obj;
                ResponseModel responseModel = new ResponseModel();
                responseModel.setAction(2);
                loadPostList(requestModel, responseModel);
            }
            else if (msg.arg1 == 6) {
                RequestModel requestModel = (RequestModel) msg.obj;
                ResponseModel responseModel = new ResponseModel();
                responseModel.setAction(6);
                loadPopularList(requestModel, responseModel);
            } else if (msg.arg1 == 3) {
                RequestModel requestModel = (RequestModel) msg.obj;
                ResponseModel responseModel = new ResponseModel();
                responseModel.setAction(3);
                loadMessageList(requestModel, responseModel);
            } else if (msg.arg1 == 5) {
                RequestModel requestModel = (RequestModel) msg.obj;
                ResponseModel responseModel = new ResponseModel();
                responseModel.setAction(5);
                loadQueryResult(requestModel, responseModel);
            }
        }
    }

    /**
     * Fetches one page of posts for a category id and delivers them as a Post list.
     */
    private void loadPostList(final RequestModel requestModel, final ResponseModel responseModel) {
        // Every call shares this repository's RequestQueue. Volley delivers onResponse and
        // onErrorResponse on the main thread, so view callbacks run there.
        RequestQueue queue = getRequestQueue();
        // For Presenter.requestForPostList(7, 2) the template is filled with 7, 2 and 20, in that
        // order.
        String url = String.format(ServerConstant.getPostPageListURL(), requestModel.getId(), requestModel.getPage(), requestModel.getItemPerPage());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new Gson();
                            // For a List type token Gson builds an ArrayList, so it fits an
                            // ArrayList variable. A body of "null" yields a null list.
                            ArrayList<Post> arrayList = gson.fromJson(response, new TypeToken<List<Post>>() {
                            }.getType());
                            responseModel.setPostList(arrayList);
                            // The callback is read when the response arrives, so a setCallback
                            // made after queueing receives this result.
                            getCallback().loadDataSuccess(responseModel);
                        } catch (Exception e) {
                            // With a null error the VGException keeps its empty default message.
                            getCallback().onError(getException(null, requestModel.getAction()));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Volley", " error " + error);
                // VolleyError may have no message, and then VGException.getMessage returns null
                // instead of the empty default.
                getCallback().onError(getException(error, requestModel.getAction()));
            }
        });
        queue.add(stringRequest);
    }

    /**
     * Fixed URL with no request parameters; the result is delivered as a post list under action 6.
     */
    private void loadPopularList(final RequestModel requestModel, final ResponseModel responseModel) {
        RequestQueue queue = getRequestQueue();
        String url =ServerConstant.getPopularUrl();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new Gson();
                            ArrayList<Post> arrayList = gson.fromJson(response, new TypeToken<List<Post>>() {
                            }.getType());
                            responseModel.setPostList(arrayList);
                            getCallback().loadDataSuccess(responseModel);
                        } catch (Exception e) {
                            getCallback().onError(getException(null, requestModel.getAction()));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Volley", " error " + error);
                getCallback().onError(getException(error, requestModel.getAction()));
            }
        });
        queue.add(stringRequest);
    }

    /**
     * Fetches a single WishMessage object, not a list; Presenter then parses its HTML content into
     * rows.
     */
    private void loadMessageList(final RequestModel requestModel, final ResponseModel responseModel) {
        RequestQueue queue = getRequestQueue();
        String url = String.format(ServerConstant.getMessageListURL(), requestModel.getId());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new Gson();
                            // A body of "null" gives a null WishMessage, which is stored in the
                            // ResponseModel as is.
                            WishMessage wishMessage = gson.fromJson(response, new TypeToken<WishMessage>() {
                            }.getType());
                            responseModel.setWishMessage(wishMessage);
                            getCallback().loadDataSuccess(responseModel);
                        } catch (Exception e) {
                            getCallback().onError(getException(null, requestModel.getAction()));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Volley", " error " + error);
                getCallback().onError(getException(error, requestModel.getAction()));
            }
        });
        queue.add(stringRequest);
    }

    /**
     * Only the search key goes into the URL; the page and item count set by Presenter are not
     * used.
     */
    private void loadQueryResult(final RequestModel requestModel, final ResponseModel responseModel) {
        RequestQueue queue = getRequestQueue();
        // The search key is URL-encoded, so a key with spaces or '&' stays one query value.
        String url = String.format(ServerConstant.getSearchURL(), Uri.encode(requestModel.getSearchKey()));
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new Gson();
                            ArrayList<Post> arrayList = gson.fromJson(response, new TypeToken<List<Post>>() {
                            }.getType());
                            responseModel.setPostList(arrayList);
                            getCallback().loadDataSuccess(responseModel);
                        } catch (Exception e) {
                            getCallback().onError(getException(null, requestModel.getAction()));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Volley", " error " + error);
                getCallback().onError(getException(error, requestModel.getAction()));
            }
        });
        queue.add(stringRequest);
    }

    /**
     * Fixed URL parsed into a Category list under action 1.
     */
    private void loadCategoryList(final RequestModel requestModel, final ResponseModel responseModel) {
        RequestQueue queue = getRequestQueue();
        String url = ServerConstant.getCategoryListURL();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new Gson();
                            ArrayList<Category> arrayList = gson.fromJson(response, new TypeToken<List<Category>>() {
                            }.getType());
                            responseModel.setCategoryList(arrayList);
                            getCallback().loadDataSuccess(responseModel);
                        } catch (Exception e) {
                            getCallback().onError(getException(null, requestModel.getAction()));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Volley", " error " + error);
                getCallback().onError(getException(error, requestModel.getAction()));
            }
        });
        queue.add(stringRequest);
    }

    /**
     * Looks up the cached entry for cacheKey; when there is none it returns without changes.
     */
    public static void invalidateCache(RequestQueue queue, String cacheKey) {
        if (queue.getCache().get(cacheKey) == null) {
            return;
        }
        long serverDate = queue.getCache().get(cacheKey).serverDate;
        // For example, an entry with a server date 130 minutes old gives 130 >= 120 and is
        // invalidated, while one 119 minutes old is kept.
        if (getMinutesDifference(serverDate) >= CACHE_INVALIDATE_TIME) {
            // With fullExpire set to true Volley marks the entry fully expired, so the next
            // request for this key goes to the network instead of reusing the cached body.
            queue.getCache().invalidate(cacheKey, true);//invalidate the cache entry forcely
            Log.d(WMRepository.class.getName(), "cacheInvalided for:" + cacheKey);
        }
    }

    public static long getMinutesDifference(long serverDate) {
        // Both values are milliseconds since the epoch; a server date ahead of the device clock
        // gives a negative difference, which never reaches the threshold.
        long differenceInTime = Calendar.getInstance().getTimeInMillis() - serverDate;
        // Integer division truncates, so 179,999 ms counts as 2 minutes.
        return differenceInTime / (60 * 1000);
    }

    /**
     * The action lets the view tell which request failed, and the message is copied only when a
     * VolleyError is given.
     */
    private VGException getException(VolleyError error, int action) {
        VGException vgException = new VGException();
        vgException.setAction(action);
        if (error != null)
            vgException.setMessage(error.getMessage());
        return vgException;
    }


}
