/*
 * A lazy singleton that writes each object with Java serialization to a file named by its key in
 * the app's private files folder, overwriting any earlier file. loadObject reads the file back or
 * yields null. Errors are only logged, so a failed save gives the caller no signal.
 */
package com.pelnelix.wishesmsg.utils;

import android.util.Log;

import com.pelnelix.wishesmsg.WishMessageApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps Serializable objects across starts, one file a key in the app's files folder.
 */
public class ObjectSaveHelper {
    private static ObjectSaveHelper instance;

    /**
     * synchronized so that two threads cannot each create an instance.
     */
    public static synchronized ObjectSaveHelper getInstance() {
        if (instance == null) {
            instance = new ObjectSaveHelper();
        }
        return instance;
    }

    public void saveObject(String key, Object object) {
        // The object and everything it references must be Serializable. Otherwise writeObject
        // throws NotSerializableException, an IOException, which is logged here.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile(key)))) {
            out.writeObject(object);
        } catch (IOException e) {
            Log.d(ObjectSaveHelper.class.getName(), "save " + key + ": " + e);
        }
    }

    /**
     * Returns null when nothing is saved under the key or it can't be read.
     */
    public Object loadObject(String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Log.d(ObjectSaveHelper.class.getName(), "load " + key + ": " + e);
            return null;
        }
    }

    private File getFile(String key) {
        return new File(WishMessageApplication.getContext().getFilesDir(), key);
    }
}
