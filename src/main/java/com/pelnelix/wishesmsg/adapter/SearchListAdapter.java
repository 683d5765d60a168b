/*
 * Holds search results for a RecyclerView. Each Post is drawn as a title with a fixed-size image,
 * and an empty batch is drawn as a single no-data row. Items come in through addItems or addItem,
 * which check a map keyed by post id so that a post already shown is skipped; rows keep the order
 * they were added in. getItemViewType reads each Post's own type field, so only posts typed 4 and
 * placeholders typed 3 get a holder and are bound. The image size is computed once in the
 * constructor from the current activity's screen width, and every post holder uses it.
 */
package com.pelnelix.wishesmsg.adapter;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnelix.wishesmsg.R;
import com.pelnelix.wishesmsg.WishMessageApplication;
import com.pelnelix.wishesmsg.model.Post;
import com.pelnelix.wishesmsg.utils.Constant;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SearchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ItemSelectionListener listener;
    private List<Post> list;
    /**
     * Ids of the posts in list, used only to skip duplicates. It must be cleared together with
     * list, and the no-data row is never put into it.
     */
    private LinkedHashMap<Long,Post> postListMap;
    private static final float POST_IMAGE_RATIO = 1.67f;
    private int imgWidth;
    private int imgHeight;

    public SearchListAdapter(ItemSelectionListener listener) {
        this.listener = listener;
        this.list = new ArrayList<>();
        this.postListMap = new LinkedHashMap<>();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Needs a current activity at construction. The width is 35% of the screen width and the
        // height follows the 1.67 ratio, e.g. a 1080 px screen gives 378 x 226.
        WishMessageApplication.getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.imgWidth = (int) (displayMetrics.widthPixels * 0.35f);
        this.imgHeight = (int) (imgWidth / POST_IMAGE_RATIO);
    }

    public void addItems(List<Post> itemList){
        if(itemList == null) {return;}
        // An empty batch appends a placeholder row after any rows already present, instead of
        // leaving the list blank.
        if(itemList.isEmpty())
        {
            // view type 3 marks the "no data" row
            Post noDataP = new Post();
            noDataP.setType(3);
            list.add(noDataP);
            notifyDataSetChanged();
        }
        else {
            for (int i = 0; i < itemList.size(); i++) {
                Post item = itemList.get(i);
                // A post whose id was seen before, in this batch or an earlier one, is skipped, so
                // each id appears at most once.
                if (postListMap.containsKey(item.getId())) {continue;}
                list.add(item);
                postListMap.put(item.getId(), item);
                // Each row is announced on its own, at the index it was just appended to.
                notifyItemInserted(list.size() - 1);
            }
        }
    }

    public void addItem(Post item)
    {
        if(postListMap.containsKey(item.getId())){return;}
        postListMap.put(item.getId(),item);
        list.add(item);
        notifyItemInserted(list.size()-1);
    }

    public void clearItems()
    {
        this.list.clear();
        this.postListMap.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Any view type other than 4 or 3 falls through to a null holder.
        switch (viewType)
        {
            case 4: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_single_item, parent, false);
                return new PostViewHolder(itemView);
            }
            case 3: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.no_data_layout, parent, false);
                return new NoDataViewHolder(itemView);
            }
        }
       return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        if(holder == null ){ return;}
        // The cast below depends on the type matching the holder class that onCreateViewHolder
        // built for this position.
        int type = getItemViewType(position);
        if(type == 4)
        {
            PostViewHolder viewHolder = (PostViewHolder) holder;
            Post item = list.get(position);
            viewHolder.updateUI(item);
        }
        else if(type == 3)
        {
            NoDataViewHolder viewHolder = (NoDataViewHolder) holder;
            viewHolder.updateUI();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        Post item = list.get(position);
        return item.getType();
    }

    public List<Post> getList() {
        return list;
    }

    private class NoDataViewHolder extends RecyclerView.ViewHolder {

        private TextView title;

        public NoDataViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            Resources resources = WishMessageApplication.getCurrentActivity().getResources();
            title.setText(String.format(resources.getString(R.string.no_data_found),resources.getString(R.string.posts)));
        }

        public void updateUI(){}

    }

    private class PostViewHolder extends RecyclerView.ViewHolder{
        private View root;
        private TextView title;
        private ImageView imageView;

        public PostViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            this.title = root.findViewById(R.id.post_title);
            this.imageView = root.findViewById(R.id.contentImage);
            // Every post image gets the size computed in the constructor, which overrides the size
            // given in the layout.
            this.imageView.getLayoutParams().height = imgHeight;
            this.imageView.getLayoutParams().width = imgWidth;
        }

        public void updateUI(Post post)
        {
            this.title.setText(post.getTitle());
            Constant.loadImage(imageView,post.getImage());
            // A new click listener is set on each bind, so a click reports the post now bound to
            // this row and not one recycled from before.
            this.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null)
                        listener.onItemClicked(post);
                }
            });
        }

    }


}
