/*
 * Binds a list of NotificationModel items to RecyclerView rows, using one notification_item layout
 * per row. onCreateViewHolder inflates a row, and MyViewHolder looks up its three text views once.
 * After that, onBindViewHolder only copies the model's title, content and insert date into them.
 * The adapter reads the caller's list every time it needs it, so after the caller changes that
 * list it must notify the adapter before the rows update.
 */
package com.rendaza.milangames.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rendaza.milangames.Model.NotificationModel;
import com.rendaza.milangames.R;

import java.util.List;

/**
 * Shows each notification's title, content and date. The list is kept by reference.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {
    private final Context context;
    private final List<NotificationModel> notificationList;

    public NotificationAdapter(Context context, List<NotificationModel> notificationList) {
        this.context = context;
        this.notificationList = notificationList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row its layout params from the
        // RecyclerView, while leaving the actual attaching to the RecyclerView.
        View itemView = LayoutInflater.from(context).inflate(R.layout.notification_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        NotificationModel model = notificationList.get(position);
        holder.txttitle.setText(model.getNoticeTitle());
        holder.tvcontent.setText(model.getNotificationContent());
        holder.tvdate.setText(model.getInsertDate());
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txttitle, tvcontent, tvdate;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            txttitle = itemView.findViewById(R.id.txttitle);
            tvcontent = itemView.findViewById(R.id.tvcontent);
            tvdate = itemView.findViewById(R.id.tvdate);
        }
    }
}
