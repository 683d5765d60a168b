/*
 * Static helpers that reach the application through WishMessageApplication.getContext(), so each
 * call needs that context to be set up first. Preferences are strings in the default
 * SharedPreferences. md5 hex-encodes a digest. The country comes from the mobile network, with the
 * locale as fallback. Images go through Glide: saveImage downloads to a file, copies it into a
 * folder under the public Pictures directory and reports by toast.
 */
package com.pelnelix.wishesmsg.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelnelix.wishesmsg.R;
import com.pelnelix.wishesmsg.WishMessageApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Shared values and helpers: string preferences, hashing, the country, sizes, toasts and images.
 */
public class Constant {
    /**
     * Width over height of an image whose size is not known.
     */
    public static final float IMAGE_RATIO = 1.5f;
    public static final int DEFAULT_FONT_SIZE = 16;

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(WishMessageApplication.getContext());
    }

    /**
     * Returns "" when nothing is stored under the key.
     */
    public static String getStringData(String key) {
        return getPreferences().getString(key, "");
    }

    public static void saveData(String key, String value) {
        // apply() writes to disk in the background, but the new value is visible to getStringData
        // at once.
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * Lower-case hex MD5 of the text's UTF-8 bytes; null hashes as "".
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps each byte's leading zero and prints a negative byte as its unsigned
                // value. For example, byte 10 gives "0a" and byte -1 gives "ff", so the 16-byte
                // digest always yields 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support MD5, so this branch is treated as unreachable and
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The upper-case country of the mobile network, else of the device's locale.
     */
    public static String getCurrentCountryCode() {
        TelephonyManager telephonyManager = (TelephonyManager) WishMessageApplication.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String code = telephonyManager == null ? null : telephonyManager.getNetworkCountryIso();
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the upper-casing independent of the device language. For example, "in"
        // stays "IN" even under a Turkish locale.
        return code.toUpperCase(Locale.US);
    }

    public static float pxFromDp(Context context, float dp) {
        // Example: 8 dp at density 2.0 gives 16 px. The result is not rounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static void showToastMessage(String message) {
        Toast.makeText(WishMessageApplication.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void loadImage(ImageView imageView, String url) {
        // Glide.with(imageView) ties the request to the view's lifecycle, and a new load into the
        // same view replaces its earlier request.
        Glide.with(imageView).load(url).into(imageView);
    }

    /**
     * Fetches the image and stores its bytes under Pictures/<app name>, named as in its URL, then
     * says so in a toast.
     */
    public static void saveImage(final String url) {
        final Context context = WishMessageApplication.getContext();
        // asFile() delivers Glide's downloaded file rather than a decoded bitmap, and the callback
        // runs on the main thread, so the copy below does too.
        Glide.with(context).asFile().load(url).into(new CustomTarget<File>() {
            @Override
            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        context.getString(R.string.app_name));
                // The result of mkdirs is ignored. If the folder can't be made, opening the output
                // fails and the IOException branch logs it.
                folder.mkdirs();
                try (InputStream in = new FileInputStream(resource);
                     OutputStream out = new FileOutputStream(new File(folder, Uri.parse(url).getLastPathSegment()))) {
                    byte[] buffer = new byte[8192];
                    for (int read; (read = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, read);
                    }
                    // The toast comes only after the whole copy succeeds. On failure only a debug
                    // log line is written.
                    showToastMessage(context.getString(R.string.image_saved));
                } catch (IOException e) {
                    Log.d(Constant.class.getName(), "saveImage: " + e);
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }
}
