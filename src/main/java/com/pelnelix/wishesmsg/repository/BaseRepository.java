package com.pelnelix.wishesmsg.repository;

import android.os.Handler;
import android.os.HandlerThread;

import com.pelnelix.wishesmsg.model.RequestModel;
import com.pelnelix.wishesmsg.model.ResponseModel;
import com.pelnelix.wishesmsg.model.VGException;

/**
 * An abstract base class which returns data to the caller and handles thread management here.
 */

public abstract class BaseRepository {
    /**
     * Holds one receiver at a time. setCallback replaces the previous one.
     */
    private WMCallback callback;
    /**
     * Public so subclasses can create them. WMRepository builds both in its constructor and clears
     * them in dispose().
     */
    public Handler repositoryHandler;
    public HandlerThread handlerThread;

    /**
     * Implementations dispatch on requestModel.getAction().
     */
    public abstract void request(RequestModel requestModel);

    public abstract void dispose();

    public abstract void request(RequestModel requestModel, RequestModel requestModel2);

    /**
     * Callback interface through which the repository delivers data or errors
     */
    public interface WMCallback {
        void loadDataSuccess(ResponseModel responseModel);

        void onError(VGException vgException);
    }

    public void setCallback(WMCallback callback) {
        this.callback = callback;
    }

    public WMCallback getCallback() {
        return callback;
    }

}
