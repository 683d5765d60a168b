package com.pelnelix.wishesmsg.adapter;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnelix.wishesmsg.model.Category;
import com.pelnelix.wishesmsg.model.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdapterTest {

    private static Category category(long id, String title) {
        Category category = new Category();
        category.setId(id);
        category.setTitle(title);
        return category;
    }

    private static Post post(long id, String title) {
        Post post = new Post();
        post.setId(id);
        post.setTitle(title);
        return post;
    }

    private static List<String> titles(List<Post> posts) {
        List<String> titles = new ArrayList<>();
        for (Post post : posts) {
            titles.add(post.getType() == 3 ? "no data" : post.getTitle());
        }
        return titles;
    }

    @Test
    public void adaptersKeepTheFirstItemOfEachId() {
        Robolectric.buildActivity(AppCompatActivity.class).create();
        CategoryListAdapter categories = new CategoryListAdapter();
        categories.addItems(Arrays.asList(category(1, "A"), category(2, "B")));
        categories.addItems(Arrays.asList(category(2, "B again"), category(3, "C")));
        assertEquals(3, categories.getItemCount());
        assertEquals("B", categories.getList().get(1).getTitle());

        PostListAdapter posts = new PostListAdapter();
        posts.addItems(Arrays.asList(post(1, "A"), post(1, "A again"), post(2, "B")));
        assertEquals("[A, B]", titles(posts.getList()).toString());

        SearchListAdapter search = new SearchListAdapter(null);
        search.addItems(Arrays.asList(post(1, "A"), post(2, "B")));
        search.addItem(post(2, "B again"));
        search.addItems(Collections.<Post>emptyList());
        assertEquals("[A, B, no data]", titles(search.getList()).toString());
        search.clearItems();
        search.addItem(post(2, "B again"));
        assertEquals("[B again]", titles(search.getList()).toString());
    }
}
