/*
 * Robolectric tests of the message-row buttons in the first birthday post. Copy puts the text on
 * the clipboard with a toast on every tap. Share sends the text, or for an image row its URL,
 * through a chooser. Favourite toggles, is stored in the "favourites" set and is still marked when
 * the post is opened again. Save asks for storage permission before writing the image under
 * Pictures.
 */
package com.pelnelix.wishesmsg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnelix.wishesmsg.utils.ObjectSaveHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest {
    /**
     * The text of row 1 of the opened post. The favourites set is checked for this exact text.
     */
    private static final String FIRST = "Happy birthday, my friend! May all your dreams come true.";

    static View control(RecyclerView list, int position, int id) {
        TestSupport.row(list, position);
        // findViewHolderForAdapterPosition yields null for a position with no bound holder, so the
        // row is reached through TestSupport.row first.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String sharedText(MainActivity main) {
        // Each call consumes one started intent from the shadow, so each share below is followed
        // by exactly one read.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void copyAndShareTextAndImage() {
        MainActivity main = TestSupport.home();
        RecyclerView list = MessagesTest.openFirstBirthdayPost(main);
        control(list, 1, R.id.content_copy).performClick();
        TestSupport.idle();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(FIRST, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Message copied", ShadowToast.getTextOfLatestToast());
        // Counting toasts shows that copying the same text a second time still shows a new toast.
        int toasts = ShadowToast.shownToastCount();
        control(list, 1, R.id.content_copy).performClick();
        TestSupport.idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        control(list, 1, R.id.share).performClick();
        assertEquals(FIRST, sharedText(main));
        control(list, 3, R.id.share).performClick();
        // Row 3 is an image row. Sharing it sends the server base plus image/600x400.png, not the
        // image bytes.
        assertEquals(main.getString(R.string.server_url) + "image/600x400.png", sharedText(main));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void favouriteTogglesIsKeptAndShowsWhenThePostOpensAgain() {
        MainActivity main = TestSupport.home();
        RecyclerView list = MessagesTest.openFirstBirthdayPost(main);
        control(list, 1, R.id.favourite).performClick();
        TestSupport.idle();
        assertTrue(control(list, 1, R.id.favourite).isSelected());
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        // Favourites are kept by ObjectSaveHelper under "favourites" as a Set of message texts.
        assertTrue(((Set<String>) ObjectSaveHelper.getInstance().loadObject("favourites")).contains(FIRST));

        MessagesTest.messagesFragment(main).getView().findViewById(R.id.backBtn).performClick();
        TestSupport.idle();
        // Back from the messages returns to the posts list, and tapping row 0 opens the same post
        // again.
        TestSupport.tap(TestSupport.list(PostsTest.postsFragment(main), R.id.posts_recycleView), 0);
        RecyclerView again = TestSupport.list(MessagesTest.messagesFragment(main), R.id.messages_recycleView);
        TestSupport.waitFor("messages", () -> again.getAdapter().getItemCount() > 0);
        assertTrue(control(again, 1, R.id.favourite).isSelected());
        // Only the message that was saved is marked.
        assertFalse(control(again, 2, R.id.favourite).isSelected());

        control(again, 1, R.id.favourite).performClick();
        TestSupport.idle();
        assertFalse(control(again, 1, R.id.favourite).isSelected());
        assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
        // Removing the last favourite stores an empty set rather than deleting it, so loadObject
        // still returns a set.
        assertTrue(((Set<String>) ObjectSaveHelper.getInstance().loadObject("favourites")).isEmpty());
    }

    @Test
    public void saveImageAsksForStorageFirstThenStoresTheImageUnderPictures() throws Exception {
        MainActivity main = TestSupport.home();
        RecyclerView list = MessagesTest.openFirstBirthdayPost(main);
        // The folder is Pictures plus the app's name, and the file name is the last path segment
        // of the image URL.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Wishes/600x400.png");

        control(list, 3, R.id.content_save).performClick();
        // Without the grant, the first tap only requests WRITE_EXTERNAL_STORAGE, with request code
        // 1212, and writes nothing.
        assertEquals(1212, shadowOf(main).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertFalse(saved.exists());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant alone saves nothing; a second tap starts the save.
        control(list, 3, R.id.content_save).performClick();
        // The download runs asynchronously through Glide, so the test polls for the toast.
        TestSupport.waitFor("saved image", () -> "Image saved to Pictures".equals(ShadowToast.getTextOfLatestToast()));
        byte[] png = Files.readAllBytes(saved.toPath());
        // PNG signature, then the IHDR chunk's width 600 and height 400.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        assertArrayEquals(new byte[]{0, 0, 2, 88, 0, 0, 1, (byte) 144}, Arrays.copyOfRange(png, 16, 24));
    }
}
