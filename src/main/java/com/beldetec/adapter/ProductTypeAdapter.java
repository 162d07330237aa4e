/*
 * Binds a list of ProductTypeBean into grid cells that show name, quantity, price and stock state,
 * with each image loaded through Glide. Taps on the minus, plus, image area and name send the
 * row's position to the ProductEvenListener given by the caller, which decides what happens next.
 * The caller can then pass a replacement bean to updateItem to redraw only that cell. The adapter
 * reads the caller's list reference directly, so edits to that list are seen on the next bind or
 * count.
 */
package com.beldetec.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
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

public class ProductTypeAdapter extends RecyclerView.Adapter<ProductTypeAdapter.MyViewHolder> {

    /**
     * Caller's list, held by reference and not copied. The RecyclerView redraws only after a
     * notify call such as the one in updateItem.
     */
    private List<ProductTypeBean> myList;
    private ProductEvenListener productEvenListener;
    /**
     * Activity used as the Glide context in showImage.
     */
    private Activity context;

    public ProductTypeAdapter(Activity activity, List<ProductTypeBean> myList, ProductEvenListener productEvenListener) {
        this.myList = myList;
        this.context = activity;
        this.productEvenListener = productEvenListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView attaches rows itself. Passing parent
        // still lets the item layout's params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_menu_item_list, parent, false);
        return new MyViewHolder(view);


    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        // Stored on the holder so that listeners reading it at click time report the row the
        // holder currently shows. This stays correct after the holder is recycled and bound again.
        holder.position = position;
        final ProductTypeBean thisProduct = myList.get(position);

        // A null entry returns before any text, visibility, listener or image is set, so the row's
        // views keep whatever an earlier bind left in them.
        if (thisProduct == null)
            return;
        holder.tvItemname.setText(thisProduct.getName());
        // Prefixing "" turns the value into a String, so setText shows it as text whatever type
        // getQuantity returns.
        holder.tvItemunit.setText("" + thisProduct.getQuantity());
        // Produces the currency string, a space, then the price, for example "<currency> 12.5".
        holder.tvPricewithcurrency.setText(ResourceUtils.getString(R.string.default_currency) + " " + thisProduct.getPrice());

        // Only the status "in", in any letter case, counts as in stock; every other value shows
        // the out-of-stock label and hides the counter and price. getStock_status must not be null
        // here.
        if (thisProduct.getStock_status().equalsIgnoreCase("in")) {
            holder.out_of_stock.setVisibility(View.GONE);
            holder.layCounter.setVisibility(View.VISIBLE);
            holder.tvPricewithcurrency.setVisibility(View.VISIBLE);
        } else {
            holder.out_of_stock.setVisibility(View.VISIBLE);
            holder.layCounter.setVisibility(View.GONE);
            holder.tvPricewithcurrency.setVisibility(View.GONE);
        }


        // The holder is set as the view's tag just below, so the click handler reads the holder's
        // position when tapped instead of keeping the value from the time of binding.
        holder.tvMinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyViewHolder myViewHolder = (MyViewHolder) v.getTag();
                productEvenListener.onMinusItem(myViewHolder.position);
            }
        });
        holder.tvMinue.setTag(holder);

        holder.tvPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyViewHolder myViewHolder = (MyViewHolder) v.getTag();
                productEvenListener.onAddItem(myViewHolder.position);
            }
        });
        holder.tvPlus.setTag(holder);

        // The image area and the name both open the item through onItemview.
        holder.relativeItemimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyViewHolder myViewHolder = (MyViewHolder) v.getTag();
                productEvenListener.onItemview(myViewHolder.position);
            }
        });
        holder.relativeItemimage.setTag(holder);

        holder.tvItemname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyViewHolder myViewHolder = (MyViewHolder) v.getTag();
                productEvenListener.onItemview(myViewHolder.position);
            }
        });
        holder.tvItemname.setTag(holder);

        showImage(holder.imgItem,thisProduct.getImage());
    }

    /**
     * default_product is shown while loading and on failure. DiskCacheStrategy.SOURCE keeps the
     * downloaded source data in Glide's disk cache.
     */
    public void showImage(ImageView imageView, String imagePath) {

        Glide.with(context)
                .load(imagePath)
                .placeholder(R.mipmap.default_product)
                .error(R.mipmap.default_product)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    @Override
    public int getItemCount() {
        return myList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgItem;
        private TextView tvItemname, tvItemunit, tvPlus, tvPricewithcurrency, tvMinue;
        private LinearLayout linearLayout, lnrRootitem,layCounter;
        private CardView cardview;
        private RelativeLayout relativeItemimage;
        /**
         * Last written by onBindViewHolder and read by the click listeners through the view tags.
         */
        private int position;
        private TextView out_of_stock;

        public MyViewHolder(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.lnr_root);
            imgItem = itemView.findViewById(R.id.imgItem);
            relativeItemimage = itemView.findViewById(R.id.relative_item_image);
            tvItemname = itemView.findViewById(R.id.tv_item_name);
            tvPricewithcurrency = itemView.findViewById(R.id.tv_price_with_currency);
            lnrRootitem = itemView.findViewById(R.id.lnr_rootitem);
            tvMinue = itemView.findViewById(R.id.tv_minue);
            tvItemunit = itemView.findViewById(R.id.tv_item_unit);
            tvPlus = itemView.findViewById(R.id.tv_plus);
            cardview = itemView.findViewById(R.id.cardview);
            layCounter= itemView.findViewById(R.id.layCounter);
            out_of_stock = itemView.findViewById(R.id.out_of_stock);



        }
    }

    /**
     * Replaces the bean and redraws only that row. A position at or past the end is ignored; for
     * example, with 5 items updateItem(5, b) does nothing.
     */
    public void updateItem(int position, ProductTypeBean thisProduct) {
        if (position < myList.size()) {
            myList.set(position, thisProduct);
            notifyItemChanged(position);
        }

    }


    /**
     * Implemented by the host screen; each method receives the adapter position of the tapped row.
     */
    public interface ProductEvenListener {
        void onAddItem(int position);

        void onMinusItem(int position);

        void onItemview(int position);


    }
}
