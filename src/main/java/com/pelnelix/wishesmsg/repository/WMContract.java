package com.pelnelix.wishesmsg.repository;

import android.app.Activity;

import com.pelnelix.wishesmsg.model.RequestModel;
import com.pelnelix.wishesmsg.model.VGException;

/**
 * WMContract defines the contract rules among View, presenter, repository layers
 */

public interface WMContract {
    interface WMPresenter {
        void requestServer(RequestModel requestModel);
    }
    /**
     * Results arrive as an untyped Object, and the action code tells its type: categories for 1,
     * posts for 2, 5 and 6, parsed WishMessage list for 3.
     */
    interface BaseView{
        Activity getAppContext();
        void loadDataSuccess(int action,Object object);
        void onError(VGException vgException);
    }
}
