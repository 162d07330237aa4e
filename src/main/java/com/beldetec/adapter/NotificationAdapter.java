/*
 * Shows notifications as rows of message, time and date, read from the NotificationBean at each
 * bound position. The Context argument is not kept; only the list reference is stored.
 */
package com.beldetec.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldetec.R;
import com.beldetec.bean.NotificationBean;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {
    private List<NotificationBean> notificationList;

    public NotificationAdapter(Context context, List<NotificationBean> notificationList) {
        this.notificationList = notificationList;
    }

    @Override
    public NotificationAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_item, parent, false);

        return new NotificationAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final NotificationAdapter.MyViewHolder holder, final int position) {
        NotificationBean notificationBean = notificationList.get(position);
        // Concatenating with "" turns a null field into the text "null" instead of failing, and
        // turns non-String values into their string form.
        holder.tvNotificationmsg.setText(""+notificationBean.getMessage());
        holder.tvDaytime.setText(""+notificationBean.getOrder_time());
        holder.tvDate.setText(""+notificationBean.getOrder_date());
    }


    @Override
    public int getItemCount() {
        // Reads the size of the shared list, so a caller that changes the list must notify the
        // adapter before the next layout.
        return notificationList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvNotificationmsg;
        private TextView tvDaytime;
        private TextView tvDate;
        public MyViewHolder(View view) {
            super(view);
            tvNotificationmsg = (TextView) view.findViewById(R.id.tv_notification_msg);
            tvDaytime = (TextView) view.findViewById(R.id.tv_day_time);
            tvDate = (TextView) view.findViewById(R.id.tv_date);
        }
    }
}
