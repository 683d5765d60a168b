/*
 * Shows categories in a RecyclerView and opens a posts screen for the one tapped. addItems appends
 * only categories whose id is not yet in catListMap and announces one insertion per new row.
 * clearData empties both the list and the map, so the same ids can be added again. Each row's
 * click listener reaches the front activity through WishMessageApplication and pushes a
 * PostsFragment onto its back stack.
 */
package com.pelnelix.wishesmsg.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnelix.wishesmsg.R;
import com.pelnelix.wishesmsg.WishMessageApplication;
import com.pelnelix.wishesmsg.fragment.PostsFragment;
import com.pelnelix.wishesmsg.model.Category;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CategoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Category> list;
    /**
     * Index by id, used only to skip duplicates; its insertion order matches the list.
     */
    private LinkedHashMap<Long, Category> catListMap;
    public CategoryListAdapter(){
        this.list = new ArrayList<>();
        this.catListMap = new LinkedHashMap<>();
    }

    public void addItems(final List<Category> list){
        if(list != null && !list.isEmpty()){
            for(int i = 0; i< list.size() ; i++){
                Category category = list.get(i);
                // Example: with 3 rows shown, adding ids 5 and 9 where 5 is already present
                // appends only 9, at index 3, and calls notifyItemInserted(3).
                if(!catListMap.containsKey(category.getId())) {
                    this.list.add(category);
                    catListMap.put(category.getId(),category);
                    notifyItemInserted(this.list.size() - 1);
                }
            }
        }
    }

    public void clearData(){
        list.clear();
        catListMap.clear();
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_single_item, parent, false);
        return new CategoryViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder == null)
            return;
        CategoryViewHolder viewHolder = (CategoryViewHolder)holder;
        viewHolder.updateUI(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder{

        private TextView title;
        private View root;
        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            this.root = itemView;
            title = itemView.findViewById(R.id.cat_title);

        }

        public void updateUI(final Category category){
            title.setText(category.getTitle());
            // The listener is set again on every bind because holders are recycled, so the closure
            // must capture the category now bound to this row.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Focus is cleared from the category search view first, when the current
                    // activity has one.
                    if(WishMessageApplication.getCurrentActivity().findViewById(R.id.categorySearchView) != null){
                        WishMessageApplication.getCurrentActivity().findViewById(R.id.categorySearchView).clearFocus();
                    }
                    startPostListFragment(category);
                }
            });
        }

        /**
         * Adds the fragment rather than replacing, so the category list stays underneath, and
         * records a back stack entry so back removes the posts screen; the pop-enter animation of
         * 0 means none.
         */
        private void startPostListFragment(Category category){
            PostsFragment fragment = PostsFragment.newInstance(category);
            FragmentTransaction fragmentTransaction = ((AppCompatActivity)WishMessageApplication.getCurrentActivity()).getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.fade_out, 0, android.R.anim.slide_out_right);
            fragmentTransaction.add(R.id.fragment_container, fragment, PostsFragment.class.getName());
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it are not announced to
     * the RecyclerView.
     */
    public List<Category> getList() {
        return list;
    }
}
