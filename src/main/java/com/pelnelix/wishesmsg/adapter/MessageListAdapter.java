/*
 * Lists wish messages as four kinds of row, chosen by each message's type: 0 header, 1 text, 2
 * image, and 3 a placeholder shown when nothing was loaded. Favourites are a set of message texts
 * loaded from ObjectSaveHelper under "favourites" when the adapter is built. addItems marks
 * incoming messages found in that set, and the favourite button on text rows toggles the flag,
 * updates the set and saves the whole set back. Image rows are sized from a width computed once in
 * the constructor from the current activity's screen. The copy, share and save actions all act
 * through the activity that WishMessageApplication reports as current.
 */
package com.pelnelix.wishesmsg.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnelix.wishesmsg.R;
import com.pelnelix.wishesmsg.WishMessageApplication;
import com.pelnelix.wishesmsg.model.ImageDTO;
import com.pelnelix.wishesmsg.model.WishMessage;
import com.pelnelix.wishesmsg.utils.Constant;
import com.pelnelix.wishesmsg.utils.ObjectSaveHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<WishMessage> list;
    /**
     * Holds message contents, not ids, so two messages with identical text share one favourite
     * state.
     */
    private LinkedHashSet<String> favouriteSet;
    private int imgWidth;
    public MessageListAdapter(){
        this.list = new ArrayList<>();
        try{
            // Any failure to load or cast the stored object is logged and treated as having no
            // favourites.
            favouriteSet = (LinkedHashSet<String>) ObjectSaveHelper
                    .getInstance().loadObject("favourites");
        }catch (Exception e){
            Log.d(MessageListAdapter.class.getName(), e.toString());
        }
        if(favouriteSet == null){
            favouriteSet = new LinkedHashSet<>();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Requires a current activity to exist when the adapter is constructed.
        WishMessageApplication.getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Image rows span the screen width minus 30 dp in pixels; on a 1080 px wide screen where
        // 30 dp is 90 px, this gives 990 px.
        imgWidth = displayMetrics.widthPixels - (int)Constant.pxFromDp(WishMessageApplication.getCurrentActivity(), 30.0F);
    }

    public void addItems(final List<WishMessage> list){
        if(list != null && !list.isEmpty()){
            for(WishMessage msg : list){
                // Favourite flags are restored by matching each message's content against the
                // saved set before the rows are added.
                if(favouriteSet.contains(msg.getContent())){
                    msg.setFavourite(true);
                }
            }
            // Unlike the category and post adapters there is no duplicate check, so every message
            // passed in is appended.
            this.list.addAll(list);
        }else{
            // A null or empty list appends a single type-3 row, which renders the no-data layout
            // instead of leaving the list blank.
            WishMessage noData = new WishMessage();
            noData.setType(3);
            this.list.add(noData);
        }
        notifyDataSetChanged();
    }

    public void clearItems(){
        this.list.clear();
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the message type returned by getItemViewType, so each type maps to its own
        // layout and holder class.
        switch (viewType) {
            case 0:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_header_item, parent, false);
                return new HeaderViewHolder(headerView);
            case 1:
                View listItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_single_item, parent, false);
                return new MessageViewHolder(listItemView);
            case 2:
                View imageItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_image_single_item, parent, false);
                return new MessageImageViewHolder(imageItemView);
            case 3:
                View noDataView = LayoutInflater.from(parent.getContext()).inflate(R.layout.no_data_layout, parent, false);
                return new NoDataViewHolder(noDataView);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position){
        return list.get(position).getType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if(holder == null) return;
        // The casts below rely on getItemViewType returning the same type that created this
        // holder.
        int viewType = getItemViewType(position);
        final WishMessage msg = list.get(position);
        if(viewType == 0){
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            viewHolder.updateUI(msg);
        }else if(viewType == 1){
            MessageViewHolder viewHolder = (MessageViewHolder) holder;
            viewHolder.updateUI(msg);
        }else if(viewType == 2){
            MessageImageViewHolder viewHolder = (MessageImageViewHolder) holder;
            viewHolder.updateUI(msg);
        }else if(viewType == 3){
            NoDataViewHolder viewHolder = (NoDataViewHolder) holder;
            viewHolder.updateUI();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder{

        private TextView title;
        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.header_title);

        }

        public void updateUI(WishMessage msg){
            title.setText(msg.getTitle());
        }

    }

    private class NoDataViewHolder extends RecyclerView.ViewHolder{

        private TextView title;
        public NoDataViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);

            // The no-data text is set once here by inserting the messages string into the
            // no_data_found format, which leaves updateUI nothing to bind.
            Resources res = WishMessageApplication.getCurrentActivity().getResources();
            title.setText(String.format(res.getString(R.string.no_data_found),res.getString(R.string.messages)));
        }

        public void updateUI(){
        }

    }

    /**
     * Image messages share their URL and text messages share their content; any other type shares
     * an empty string. The text goes through a chooser titled with share_msg, started from the
     * current activity.
     */
    private void shareTextUrl(WishMessage message) {
        String url = "";
        if(message.getType() == 2){
            url = message.getImageDTO().getUrl();
        }else if(message.getType() == 1){
            url = message.getContent();
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        share.putExtra(Intent.EXTRA_TEXT, url);
        WishMessageApplication.getCurrentActivity().startActivity(Intent.createChooser(share, WishMessageApplication.getCurrentActivity().getResources().getString(R.string.share_msg)));
    }

    private class MessageViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private View copy, share, favourite;
        private View root;
        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);
            this.root = itemView;
            title = itemView.findViewById(R.id.message_details);
            this.copy = itemView.findViewById(R.id.content_copy);
            this.share = itemView.findViewById(R.id.share);
            favourite = itemView.findViewById(R.id.favourite);
        }

        /**
         * The selected state drives the favourite icon. Listeners are set again on every bind
         * because holders are recycled and each closure must capture the message now bound.
         */
        public void updateUI(final WishMessage message){
            title.setText(message.getContent());
            if(message.isFavourite()){
                favourite.setSelected(true);
            }else{
                favourite.setSelected(false);
            }
            copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Activity activity = WishMessageApplication.getCurrentActivity();
                    final ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The toast is shown by the clipboard-change listener, which is registered
                    // before the clip is set so it sees this change, and removes itself after it.
                    clipboardManager.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
                        @Override
                        public void onPrimaryClipChanged() {
                            clipboardManager.removePrimaryClipChangedListener(this);
                            Constant.showToastMessage(activity.getResources().getString(R.string.wish_msg_copy));
                        }
                    });
                    ClipData clipData = ClipData.newPlainText("", message.getContent());
                    clipboardManager.setPrimaryClip(clipData);

                }
            });
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareTextUrl(message);
                }
            });
            favourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveMessage(message);
                }
            });
        }

        /**
         * Toggles the favourite: the flag, the set and the saved copy change together.
         * notifyItemChanged, with the message as payload, rebinds this row so the icon updates.
         * For example, a message that is not yet a favourite becomes one, its content joins the
         * set, and the full set is written under "favourites".
         */
        private void saveMessage(WishMessage message){
            Activity activity = WishMessageApplication.getCurrentActivity();
            if(!message.isFavourite()){
                Constant.showToastMessage(activity.getResources().getString(R.string.msg_saved));
                message.setFavourite(true);
                favouriteSet.add(message.getContent());
                ObjectSaveHelper.getInstance().saveObject("favourites", favouriteSet);
                notifyItemChanged(getAdapterPosition(), message);
            }else{
                Constant.showToastMessage(activity.getResources().getString(R.string.msg_removed));
                message.setFavourite(false);
                favouriteSet.remove(message.getContent());
                ObjectSaveHelper.getInstance().saveObject("favourites", favouriteSet);
                notifyItemChanged(getAdapterPosition(), message);
            }
           
        }
    }

    private class MessageImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private View save, share;
        private View root;
        public MessageImageViewHolder(@NonNull View itemView) {
            super(itemView);
            this.root = itemView;
            imageView = itemView.findViewById(R.id.message_image);
            save = itemView.findViewById(R.id.content_save);
            share = itemView.findViewById(R.id.share);
        }

        private void calculateImageResolution(ImageDTO imageDTO) {
            // The height keeps the image's ratio: with imgWidth 990 and a ratio of 1.5, the height
            // is 660. Both layout params are set on every bind because a recycled holder may still
            // carry the size of a different image.
            int imgHeight = (int)(imgWidth / imageDTO.getImageRatio());
            imageView.getLayoutParams().height = imgHeight;
            imageView.getLayoutParams().width = imgWidth;
        }

        public void updateUI(final WishMessage message){
            calculateImageResolution(message.getImageDTO());
            Constant.loadImage(imageView, message.getImageDTO().getUrl());
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveImage(message.getImageDTO());
                }
            });
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareTextUrl(message);
                }
            });
        }

        /**
         * Saves only when WRITE_EXTERNAL_STORAGE is already granted; otherwise it requests that
         * permission with request code 1212, and this tap saves nothing.
         */
        private void saveImage(ImageDTO imageDTO){
            Activity activity = WishMessageApplication.getCurrentActivity();
            if (ActivityCompat.checkSelfPermission(
                    activity, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1212
                );
            } else {
                Constant.saveImage(imageDTO.getUrl());
            }
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<WishMessage> getList() {
        return list;
    }
}
