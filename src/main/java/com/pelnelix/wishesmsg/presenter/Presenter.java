/*
 * Turns screen requests into RequestModel objects tagged with an action code (1 categories, 2
 * posts, 3 one message, 5 search, 6 popular) and hands them to the repository, which calls back
 * loadDataSuccess or onError here. Those callbacks route each result by its action code to the
 * view. A static map shared by every Presenter holds registered views keyed by hashCode. After
 * dispose, results go to the last view in that map's insertion order. For action 3 the message's
 * HTML content is split with Jsoup into display rows typed 0 for a heading, 1 for message text and
 * 2 for an image.
 */
package com.pelnelix.wishesmsg.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.pelnelix.wishesmsg.model.ImageDTO;
import com.pelnelix.wishesmsg.model.RequestModel;
import com.pelnelix.wishesmsg.model.ResponseModel;
import com.pelnelix.wishesmsg.model.VGException;
import com.pelnelix.wishesmsg.model.WishMessage;
import com.pelnelix.wishesmsg.repository.BaseRepository;
import com.pelnelix.wishesmsg.repository.WMContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * The Presenter used to call the appropriate API endpoint and with adequate parameter
 */
public class Presenter implements WMContract.WMPresenter, BaseRepository.WMCallback {
    private BaseRepository repository;
    private WMContract.BaseView listener;
    /**
     * Static, so every Presenter instance reads and writes the same map; views with equal hash
     * codes share one entry, and a repeated put replaces the value but keeps the entry's original
     * position.
     */
    private static final LinkedHashMap<Integer, WMContract.BaseView> listenerMap = new LinkedHashMap<>();
    private boolean isExpired = false;

    public Presenter(BaseRepository repository, WMContract.BaseView listener) {
        this.repository = repository;
        // setCallback replaces the repository's single callback, so when presenters share one
        // repository only the one constructed last, or last passed to setCallBack, receives
        // results.
        this.repository.setCallback(this);
        this.listener = listener;
        listenerMap.put(listener.hashCode(), listener);
    }

    /**
     * Redirects repository results away from this presenter, so its view gets nothing more until
     * this presenter is set as the callback again.
     */
    public void setCallBack(BaseRepository.WMCallback callBack){
        repository.setCallback(callBack);
    }

    @Override
    public void requestServer(RequestModel requestModel) {
        repository.request(requestModel);
    }

    public void requestForAllCategory() {
        // Only the action is set, so page stays 0 and itemPerPage keeps its default of 10;
        // WMRepository's category URL uses neither.
        RequestModel mModel = new RequestModel();
        mModel.setAction(1);
        repository.request(mModel);
    }

    public void requestForPostList(long id, int page) {
        // Action 2 with 20 items per page; WMRepository formats id, page and itemPerPage into the
        // post page URL in that order.
        RequestModel mModel = new RequestModel();
        mModel.setAction(2);
        mModel.setId(id);
        mModel.setPage(page);
        mModel.setItemPerPage(20);
        repository.request(mModel);
    }

    public void requestForPopularList() {
        RequestModel mModel = new RequestModel();
        mModel.setAction(6);
        repository.request(mModel);
    }

    /**
     * WMRepository formats the message URL with the id only, so page and itemPerPage here do not
     * change what is fetched.
     */
    public void requestForMessageList(long id, int page) {
        RequestModel mModel = new RequestModel();
        mModel.setAction(3);
        mModel.setId(id);
        mModel.setPage(page);
        mModel.setItemPerPage(20);
        repository.request(mModel);
    }

    /**
     * WMRepository builds the search URL from the encoded key alone; page and itemNumPerPage are
     * carried but not formatted into it.
     */
    public void requestForSearch(String query, int page,int itemNumPerPage) {
        RequestModel mModel = new RequestModel();
        mModel.setAction(5);
        mModel.setSearchKey(query);
        mModel.setPage(page);
        mModel.setItemPerPage(itemNumPerPage);
        repository.request(mModel);
    }

    @Override
    public void onError(VGException exception) {
        // After dispose() the listener is null, so the result goes to the view added last that is
        // still in the shared map; with the map empty it is dropped.
        if(listener==null && !listenerMap.isEmpty()){
            // The map values are copied to a list to reach the last one in insertion order; the
            // chosen view is stored in listener, so later callbacks reuse it without looking at
            // the map again.
            ArrayList<WMContract.BaseView> l=new ArrayList<>(listenerMap.values());
            listener=l.get(l.size()-1);
        }
        Log.d("Presenter","listener:"+listener);
        if (listener != null) {
            listener.onError(exception);
        }
    }

    @Override
    public void loadDataSuccess(ResponseModel responseModel) {
        if(listener==null && !listenerMap.isEmpty()){
            ArrayList<WMContract.BaseView> l=new ArrayList<>(listenerMap.values());
            listener=l.get(l.size()-1);
        }
        if (listener != null) {
            // An action code with no branch here, such as 4, is dropped without reaching the view;
            // for action 3 the view receives the parsed list of rows, not the raw WishMessage.
            if (responseModel.getAction() == 1) {
                listener.loadDataSuccess(responseModel.getAction(), responseModel.getCategoryList());
            } else if (responseModel.getAction() == 2) {
                listener.loadDataSuccess(responseModel.getAction(), responseModel.getPostList());
            }
            else if (responseModel.getAction() == 6) {
                listener.loadDataSuccess(responseModel.getAction(), responseModel.getPostList());
            }else if (responseModel.getAction() == 3) {
                ArrayList<WishMessage> wms = parseMessageData(responseModel.getWishMessage());
                listener.loadDataSuccess(responseModel.getAction(), wms);
            } else if (responseModel.getAction() == 5) {
                listener.loadDataSuccess(responseModel.getAction(), responseModel.getPostList());
            }
        }
    }
    /**
     * To parse HTML content based message for UI display
     *
     */
    private ArrayList<WishMessage> parseMessageData(WishMessage wm){
        // The selector takes h2, h3, any element with class m, and img tags whose src ends in png,
        // jpg, jpeg or gif in any case; matches come in document order, so an h2 nested in a .m
        // div yields both the div and the h2.
        Elements elements = Jsoup.parse(wm.getContent()).select("h2,h3,.m,img[src~=(?i)\\.(png|jpe?g|gif)]");
        ArrayList<WishMessage> arrayList=new ArrayList<>();
        for (Element element : elements) {
            // select searches the element itself and its descendants, so this matches a .m element
            // with text or any match containing one; the row then takes the whole element's text.
            if(element.select(".m").hasText()){//message
                String message=element.text();
                Log.d("Presenter", "message:::" + message + " has " + element.select("h2").hasText());
                if(!TextUtils.isEmpty(message)) {
                    WishMessage m=new WishMessage();
                    m.setType(1);
                    // Message rows copy the source message's id, title and link, while heading
                    // rows below carry only the heading text as title.
                    m.setId(wm.getId());
                    m.setContent(message);
                    m.setTitle(wm.getTitle());
                    m.setLink(wm.getLink());
                    arrayList.add(m);
                }
            }else{
                // An element holding both an h2 and an h3 adds two heading rows; the continue
                // after the h3 row skips the image check.
                if(element.select("h2").hasText()){//title
                    String title=element.select("h2").text();
                    WishMessage m=new WishMessage();
                    m.setType(0);
                    m.setTitle(title);
                    arrayList.add(m);
                }
                if(element.select("h3").hasText()){//title
                    String title=element.select("h3").text();
                    WishMessage m=new WishMessage();
                    m.setType(0);
                    m.setTitle(title);
                    arrayList.add(m);
                    continue;
                }
                // Only elements with no text can become images; a non-img match has no src, so it
                // adds nothing.
                if(element.text().isEmpty()) {
                    String imageUrl = element.attr("src");
                    String width = element.attr("width");
                    String height = element.attr("height");
                    if (!TextUtils.isEmpty(imageUrl)) {
                        // For example, <img src="a.png" width="300" height="200"> yields a type 2
                        // row with an ImageDTO of 300 by 200.
                        WishMessage m = new WishMessage();
                        m.setType(2);
                        ImageDTO imageDTO = new ImageDTO();
                        imageDTO.setUrl(imageUrl);
                        try {
                            // If width parses but height does not, the width already set is kept
                            // and only the height stays unset.
                            if(!TextUtils.isEmpty(width)) {
                                imageDTO.setWidth(Integer.parseInt(width));
                            }
                            if(!TextUtils.isEmpty(height)) {
                                imageDTO.setHeight(Integer.parseInt(height));
                            }
                        } catch (NumberFormatException e) {
                            // A size such as "50%" or "300px" counts as absent.
                        }
                        m.setImageDTO(imageDTO);
                        arrayList.add(m);
                    }
                }

            }
        }
        // Content with no matching elements gives an empty list rather than null.
        return arrayList;
    }

    /**
     * Requires listener to be non-null; once it is cleared, later callbacks fall back to the
     * shared map.
     */
    public void dispose(){
       listenerMap.remove(listener.hashCode());
       listener=null;
    }
}
