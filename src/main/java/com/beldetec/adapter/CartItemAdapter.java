/*
 * Shows cart products in a RecyclerView, each row with name, quantity, price and a Glide-loaded
 * image. Taps on the minus and plus controls become CartItemEventListener calls carrying the row's
 * adapter position. The list is held by reference, and the caller pushes changes back with
 * updateItem for one entry or updateList for a whole new list.
 */
package com.beldetec.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.beldetec.R;
import com.beldetec.bean.ProductTypeBean;
import com.beldetec.util.ResourceUtils;

import java.util.List;

public class CartItemAdapter extends RecyclerView.Adapter<CartItemAdapter.MyViewHolder> {
    private List<ProductTypeBean> myList;

    private Activity context;
    private CartItemEventListener cartItemEventListener;

    /**
     * Positions passed in are the ones stored in the tapped view's tag at that row's latest bind.
     */
    public interface CartItemEventListener {
        void onMinusItem(int position);

        void onAddItem(int position);

        void onItemview(int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout linearLayout, lnr_rootitem;
        private RelativeLayout relative_item_image;
        private ImageView imgItem;
        private TextView tv_minue;
        private TextView tv_plus;
        private TextView tv_item_unit;
        private TextView tv_item_name;
        private TextView tv_price_with_currency;
        private int position;

        public MyViewHolder(View view) {
            super(view);
            linearLayout = view.findViewById(R.id.lnr_root);
            relative_item_image = view.findViewById(R.id.relative_item_image);
            imgItem = view.findViewById(R.id.imgItem);
            tv_item_name = view.findViewById(R.id.tv_item_name);
            tv_price_with_currency = view.findViewById(R.id.tv_price_with_currency);
            lnr_rootitem = view.findViewById(R.id.lnr_rootitem);
            tv_minue = view.findViewById(R.id.tv_minue);
            tv_item_unit = view.findViewById(R.id.tv_item_unit);
            tv_plus = view.findViewById(R.id.tv_plus);
        }
    }

    public CartItemAdapter(Activity context, List<ProductTypeBean> cartItemList, CartItemEventListener cartItemEventListener) {
        this.myList = cartItemList;
        this.context = context;
        this.cartItemEventListener = cartItemEventListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_menu_item_list, parent, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.position = position;
        final ProductTypeBean bean = myList.get(position);
        // A null entry skips binding, so a recycled row keeps the contents it last showed.
        if (bean == null) return;
        holder.tv_item_name.setText(bean.getName());
        // Concatenating with an empty string makes the value text, so setText never reads it as a
        // string resource id.
        holder.tv_item_unit.setText("" + bean.getQuantity());
        // Shown as the default_currency string, a space, then the bean's price exactly as
        // returned.
        holder.tv_price_with_currency.setText(ResourceUtils.getString(R.string.default_currency) + " " + bean.getPrice());
        // The click reads the position from the tag set just below instead of capturing position,
        // so a recycled holder reports the row it was last bound to.
        holder.tv_minue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int) v.getTag();
                cartItemEventListener.onMinusItem(index);
            }
        });
        holder.tv_minue.setTag(position);
        holder.tv_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int) v.getTag();
                cartItemEventListener.onAddItem(index);
            }
        });
        holder.tv_plus.setTag(position);
        showImage(holder.imgItem, bean.getImage());
    }

    /**
     * default_product is shown while loading and when loading fails; DiskCacheStrategy.SOURCE
     * keeps the downloaded original on disk rather than resized copies.
     */
    public void showImage(ImageView ivProfile, String picurl) {
        Glide.with(context).load(picurl).
                placeholder(R.mipmap.default_product).error(R.mipmap.default_product)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(ivProfile);
    }

    /**
     * Positions at or past the list end are ignored without any notification. A valid position
     * replaces the entry and redraws only that row.
     */
    public void updateItem(int position, ProductTypeBean productTypeBean) {
        if (position < myList.size()) {
            myList.set(position, productTypeBean);
            notifyItemChanged(position);
        }
    }

    /**
     * Swaps the list reference and redraws every row; later changes to the passed list appear only
     * after the next notification.
     */
    public void updateList(List<ProductTypeBean> data) {
        this.myList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return myList.size();
    }

}
