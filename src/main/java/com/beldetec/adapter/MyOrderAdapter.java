/*
 * Lists a user's orders in a RecyclerView, with a footer row that shows a load-more indicator.
 * typeOfOrder is fixed at construction and decides which status labels can appear: a running list
 * can label pending or running orders, and a completed list can label cancelled ones. Each
 * position's row type comes from the bean's footer flag. The caller grows the list with addRange
 * and the footer methods, removes the last row with removeFooter, and replaces single rows with
 * updateItem.
 */
package com.beldetec.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.beldetec.R;
import com.beldetec.bean.MyOrderBean;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.ResourceUtils;
import com.beldetec.util.Validation;

import java.util.ArrayList;

public class MyOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int ORDER_ITEM = 0;
    public static final int FOOTER_VIEW = 1;
    private ArrayList<MyOrderBean> list;
    private Context context;
    /**
     * Compared case-sensitively with "running" and "completed", and must be non-null whenever rows
     * are bound.
     */
    private String typeOfOrder;


    public MyOrderAdapter(Context context, ArrayList<MyOrderBean> list, String typeOfOrder) {
        this.list = list;
        this.context = context;
        this.typeOfOrder = typeOfOrder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == ORDER_ITEM) {
            View view = layoutInflater.inflate(R.layout.my_order_item, parent, false);
            viewHolder = new MyOrderItemHolder(view);
        } else if (viewType == FOOTER_VIEW) {
            View view = layoutInflater.inflate(R.layout.footer_view, parent, false);
            viewHolder = new FooterViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) return;
        if (holder.getItemViewType() == ORDER_ITEM) {
            MyOrderItemHolder myOrderItemHolder = (MyOrderItemHolder) holder;
            configureMyOrderItemViewHolder(myOrderItemHolder, position);
        } else if (holder.getItemViewType() == FOOTER_VIEW) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            configureFooterViewHolder(footerViewHolder, position);
        }
    }

    /**
     * The bean at position must be non-null. The title is the vendor name, or, when that is blank,
     * a reference label; for example, reference 1024 and order type "pickup" give "#1024-pickup".
     */
    public void configureMyOrderItemViewHolder(MyOrderItemHolder holder, int position) {
        MyOrderBean myOrderBean = list.get(position);
        if (!Validation.isStringNullOrBlank(myOrderBean.getVendor_name())) {
            holder.itemName.setText(myOrderBean.getVendor_name());
        } else {
            holder.itemName.setText("#" + myOrderBean.getReference_id() + "-" + myOrderBean.getOrder_type());
        }

        // The status and glass icon start hidden on every bind, so a recycled holder does not keep
        // the label from its previous order.
        holder.itemStatus.setVisibility(View.GONE);
        holder.imgGlass.setVisibility(View.GONE);

        // The pending label needs all three conditions: a running list, a status of "pending" in
        // any case, and is_driver_assigned equal to "false". A pending order that already has a
        // driver gets no label. Because of short-circuit evaluation, the status getters are read
        // only once typeOfOrder matches.
        if (typeOfOrder.equals("running") && myOrderBean.getOrder_status().equalsIgnoreCase("pending") && myOrderBean.getIs_driver_assigned().equalsIgnoreCase("false")) {
            holder.itemStatus.setVisibility(View.VISIBLE);
            holder.imgGlass.setVisibility(View.VISIBLE);
            holder.itemStatus.setText(ResourceUtils.getString(R.string.pending_text));
        } else if (typeOfOrder.equals("running") && myOrderBean.getOrder_status().equalsIgnoreCase("running")) {
            holder.itemStatus.setVisibility(View.VISIBLE);
            holder.imgGlass.setVisibility(View.VISIBLE);
            holder.itemStatus.setText(ResourceUtils.getString(R.string.running_text));
        } else if (typeOfOrder.equals("completed") && myOrderBean.getOrder_status().equalsIgnoreCase("cancelled")) {
            holder.itemStatus.setVisibility(View.VISIBLE);
            holder.imgGlass.setVisibility(View.VISIBLE);
            holder.itemStatus.setText(ResourceUtils.getString(R.string.cancelled_text));
        }

        // The creation time is shown as received, without any formatting.
        holder.itemDate.setText(myOrderBean.getCreated_at());

        // A blank amount hides the price. Otherwise the text is the default currency string, a
        // space, and the amount exactly as given.
        if (Validation.isStringNullOrBlank(myOrderBean.getTotal_amount())) {
            holder.itemPrice.setVisibility(View.GONE);
        } else {
            holder.itemPrice.setVisibility(View.VISIBLE);
            holder.itemPrice.setText(ResourceUtils.getString(R.string.default_currency)+ " " +myOrderBean.getTotal_amount());
        }


    }

    /**
     * Every footer here shows only the load-more row. The bean at position is checked for null and
     * nothing else.
     */
    public void configureFooterViewHolder(FooterViewHolder footerViewHolder, int position) {
        MyOrderBean myOrderBean = list.get(position);
        if (myOrderBean == null) return;
        footerViewHolder.linearNoresultfound.setVisibility(View.GONE);
        footerViewHolder.linearLoadmore.setVisibility(View.VISIBLE);
        footerViewHolder.linearLoadmorebutton.setVisibility(View.GONE);
    }

    public void showImage(ImageView image, String url) {
        // Glide loads url into image with the default vendor image as placeholder and error image,
        // and keeps the source data in the disk cache.
        Glide.with(context).load(url).placeholder(R.mipmap.default_vendor_image).error(R.mipmap.default_vendor_image).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(image);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // A bean with the footer flag set becomes a FOOTER_VIEW, and every other bean an
            // ORDER_ITEM. An out-of-range position or a null bean is logged and returns -1, which
            // makes onCreateViewHolder return null.
            return list.size() >= 1 && !list.get(position).isFooterview() ? ORDER_ITEM : FOOTER_VIEW;
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        return -1;
    }

    /**
     * Needs a non-empty list. Removes the last element whether or not it is a footer, and leaves a
     * null one in place.
     */
    public void removeFooter() {
        int index = list.size() - 1;
        MyOrderBean myOrderBean = list.get(index);
        if (myOrderBean != null) {
            list.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Items always go at the end of the list and are notified as inserted there; startIndex and
     * size are not used.
     */
    public void addRange(ArrayList<MyOrderBean> items, int startIndex, int size) {
        // Example: 15 orders plus 15 new ones are notified as 15 rows inserted from index 15.
        list.addAll(items);
        notifyItemRangeInserted(list.size() - items.size(), items.size());
    }

    /**
     * Appends the bean and notifies the new last index. addErrorFooter does the same, and here
     * every footer renders as load-more.
     */
    public void addLoadmoreFooter(MyOrderBean item) {
        list.add(item);
        notifyItemInserted(list.size() - 1);
    }

    public void addErrorFooter(MyOrderBean item) {
        list.add(item);
        notifyItemInserted(list.size() - 1);
    }

    /**
     * Positions at or beyond the list size are ignored and nothing is notified.
     */
    public void updateItem(int position, MyOrderBean item) {
        if (position < list.size()) {
            list.set(position, item);
            notifyItemChanged(position);
        }
    }

    /**
     * Caches the five views of an order row, looked up once per inflated view.
     */
    class MyOrderItemHolder extends RecyclerView.ViewHolder {

        private TextView itemName;
        private TextView itemDate;
        private TextView itemStatus;
        private TextView itemPrice;
        private ImageView imgGlass;


        public MyOrderItemHolder(View itemView) {
            super(itemView);
            itemName = (TextView) itemView.findViewById(R.id.item_name);
            itemDate = (TextView) itemView.findViewById(R.id.item_date);
            itemStatus = (TextView) itemView.findViewById(R.id.item_status);
            itemPrice = (TextView) itemView.findViewById(R.id.item_price);
            imgGlass = (ImageView) itemView.findViewById(R.id.img_glass);
        }
    }

    /**
     * Caches the footer panels. An exception during the lookups is logged, and any fields not yet
     * assigned stay null.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearNoresultfound;
        LinearLayout linearLoadmore;
        LinearLayout linearLoadmorebutton;
        TextView textNoresult;
        TextView tvLoadmore;

        public FooterViewHolder(View itemView) {
            super(itemView);
            try {
                textNoresult = (TextView) itemView.findViewById(R.id.text_no_result);
                tvLoadmore = (TextView) itemView.findViewById(R.id.tv_loadmore);
                linearNoresultfound = (LinearLayout) itemView.findViewById(R.id.linear_no_result_found);
                linearLoadmore = (LinearLayout) itemView.findViewById(R.id.linear_loadmore);
                linearLoadmorebutton = (LinearLayout) itemView.findViewById(R.id.linear_loadmore_button);
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }
        }
    }

}
