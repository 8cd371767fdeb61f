/*
 * Binds a list of comments to rows showing author, text and a rating out of five, and shows one
 * placeholder row when the list is null or empty. The list passed in is kept by reference, not
 * copied. As the last rows are drawn, getView asks the AdapterListener for more items.
 */
package com.calvifen.marmiton.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.object.Comment;

import java.util.ArrayList;

public class CommentBaseAdapter extends BaseAdapter {

    protected LayoutInflater inflater;
    private ArrayList<Comment> items;
    private AdapterListener listener;

    public CommentBaseAdapter(Context context, ArrayList<Comment> items, AdapterListener listener) {
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
        }
        this.items = items;
        this.listener = listener;
    }

    /**
     * Reports one row for a null or empty list so getView can show the placeholder cell; otherwise
     * one row per comment.
     */
    public int getCount() {
        if (items == null || items.isEmpty()) {
            return 1;
        }
        return items.size();
    }

    public Comment getItem(int position) {
        return items == null ? null : items.get(position);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View newView;

        if (items == null || items.isEmpty()) {
            newView = inflater.inflate(R.layout.activity_comment_cell_empty, parent, false);
        } else {
            Comment item = getItem(position);
            if (item != null) {
                CommentViewHolder holder;
                // The tag check matters because a recycled view may be the placeholder cell, which
                // carries no CommentViewHolder; such a view is not reused.
                if (convertView == null || !(convertView.getTag() instanceof CommentViewHolder)) {
                    holder = new CommentViewHolder();
                    newView = inflater.inflate(R.layout.activity_comment_cell, parent, false);
                    if (newView != null) {
                        holder.textRate = (TextView) newView.findViewById(R.id.text_comment_rating);
                        holder.textContent = (TextView) newView.findViewById(R.id.text_comment_content);
                        holder.textAuthor = (TextView) newView.findViewById(R.id.text_comment_author);
                        newView.setTag(holder);
                    }
                } else {
                    holder = (CommentViewHolder) convertView.getTag();
                    newView = convertView ;
                }
                holder.textAuthor.setText(item.getAuthor());
                holder.textContent.setText(item.getText());
                // A rating of 4 shows as "4/5".
                holder.textRate.setText(item.getRating() + "/5");

                // Fires for the last three rows: with 20 comments, binding position 17, 18 or 19
                // calls loadNextItems. It fires again each time one of those rows is rebound, so
                // the listener must tolerate repeated calls.
                if (position >= this.getCount() - 3) {
                    listener.loadNextItems();
                }
            } else {
                newView = convertView;
            }
        }
        return newView;
    }

    /**
     * Caches the three text views of a comment row so rebinding skips findViewById.
     */
    private static class CommentViewHolder {
        TextView textAuthor;
        TextView textContent;
        TextView textRate;
    }

}
