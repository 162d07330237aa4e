/*
 * Binds a list of order line items to a RecyclerView. onCreateViewHolder inflates a row, and
 * MyViewHolder looks up its image and three text views once. onBindViewHolder then fills those
 * views from the item at the given position and passes the image path to showItemImage. The list
 * is held by reference, so changes the caller makes to it appear only after a notify call.
 */
package com.beldetec.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.beldetec.R;
import com.beldetec.bean.OrderDetailItemBean;
import com.beldetec.util.ResourceUtils;

import java.util.List;

public class OrderDetailItemAdapter extends RecyclerView.Adapter<OrderDetailItemAdapter.MyViewHolder> {

   private List<OrderDetailItemBean> mItemList;
   private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageCartitem;
        TextView tvItemname, tvValue, tvPrice;

        public MyViewHolder(View view) {
            super(view);
            imageCartitem = (ImageView)view.findViewById(R.id.image_cart_item);
            tvItemname = (TextView) view.findViewById(R.id.tv_item_name);
            tvValue = (TextView) view.findViewById(R.id.tv_value);
            tvPrice = (TextView) view.findViewById(R.id.tv_price);
        }
    }

    public OrderDetailItemAdapter(Context context, List<OrderDetailItemBean> itemList) {
        this.mItemList = itemList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_order_detail_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.tvItemname.setText(mItemList.get(position).getName());
        // Concatenating with an empty string turns the quantity into a String, because passing an
        // int straight to setText would make TextView treat it as a string resource id.
        holder.tvValue.setText(""+mItemList.get(position).getQuantity());
        // Prefixes the price with the default currency string and one space, so a price of 250
        // shows as that currency text followed by a space and 250.
        holder.tvPrice.setText(ResourceUtils.getString(R.string.default_currency)+" "+mItemList.get(position).getPrice());
        showItemImage(mItemList.get(position).getImage(),holder.imageCartitem);
    }

    /**
     * Glide shows the default product image while the load runs and again if it fails. It keeps
     * the downloaded source in its disk cache, so rebinding a recycled row can read it from disk
     * instead of fetching it again.
     */
    public void showItemImage(String imagePath, ImageView imgToSet) {
        Glide.with(context)
                .load(imagePath)
                .error(R.mipmap.default_product)
                .placeholder(R.mipmap.default_product)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imgToSet);
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

}
