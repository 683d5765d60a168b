/*
 * Shows posts as rows with a title and a thumbnail, and opens a messages screen for the one
 * tapped. The thumbnail size is computed once in the constructor from the current activity's
 * screen width and applied to each row's image view when its holder is created. addItems skips
 * posts whose id is already in postListMap and announces one insertion per appended row, while
 * clearItems empties both collections. A row click adds a MessagesFragment on top of the fragment
 * container with a back stack entry.
 */
package com.pelnelix.wishesmsg.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnelix.wishesmsg.R;
import com.pelnelix.wishesmsg.WishMessageApplication;
import com.pelnelix.wishesmsg.fragment.MessagesFragment;
import com.pelnelix.wishesmsg.model.Post;
import com.pelnelix.wishesmsg.utils.Constant;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PostListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Width-to-height ratio of post thumbnails.
     */
    private static final float POST_IMAGE_RATIO = 1.67f;

    private List<Post> list;
    private LinkedHashMap<Long, Post> postListMap;
    private int imgWidth;
    private int imgHeight;
    public PostListAdapter(){
        this.list = new ArrayList<>();
        this.postListMap = new LinkedHashMap<>();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Activity activity = WishMessageApplication.getCurrentActivity();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Thumbnails take 35% of the screen width: on a 1080 px screen that is 378 px, and 378 /
        // 1.67 gives a height of 226 px after truncation.
        imgWidth = (int)(displayMetrics.widthPixels*0.35f);

        imgHeight = (int)(imgWidth/POST_IMAGE_RATIO);
    }

    public void addItems(final List<Post> list){
        if(list != null && !list.isEmpty()){
            for(int i = 0; i< list.size() ; i++){
                Post post = list.get(i);
                // Posts whose id is already present are skipped, so adding the same posts again
                // creates no extra rows; each new row is announced at its index at the end of the
                // list.
                if(!postListMap.containsKey(post.getId())) {
                    this.list.add(post);
                    postListMap.put(post.getId(), post);
                    notifyItemInserted(this.list.size() - 1);
                }
            }
        }
    }

    public void clearItems(){
        list.clear();
        postListMap.clear();
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_single_item, parent, false);
        return new PostViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder == null)
            return;
        PostViewHolder viewHolder = (PostViewHolder)holder;
        viewHolder.updateUI(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class PostViewHolder extends RecyclerView.ViewHolder{

        private TextView title;
        private ImageView imageView;
        private View root;
        public PostViewHolder(@NonNull View itemView) {
            super(itemView);
            this.root = itemView;
            title = itemView.findViewById(R.id.post_title);
            imageView = itemView.findViewById(R.id.contentImage);

            // The size is set once per holder, since every row uses the same thumbnail dimensions.
            imageView.getLayoutParams().height = imgHeight;
            imageView.getLayoutParams().width = imgWidth;
        }

        public void updateUI(final Post post){
            title.setText(post.getTitle());
            Constant.loadImage(imageView, post.getImage());
            // Set on every bind so that the closure captures the post now shown by this recycled
            // holder.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startMessageListFragment(post);
                }
            });
        }

    }

    /**
     * Adds the fragment over the post list rather than replacing it, and records a back stack
     * entry so back returns to the list; the pop-enter animation of 0 means none.
     */
    private void startMessageListFragment(Post post){
        MessagesFragment fragment = MessagesFragment.newInstance(post);
        FragmentTransaction fragmentTransaction = ((AppCompatActivity)WishMessageApplication.getCurrentActivity()).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.fade_out, 0, android.R.anim.slide_out_right);
        fragmentTransaction.add(R.id.fragment_container, fragment, MessagesFragment.class.getName());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Returns the live list, so changes made through it bypass the notify calls.
     */
    public List<Post> getList() {
        return list;
    }
}
