/*
 * Renders a vendor list in a RecyclerView where each row is either a vendor card or a footer,
 * chosen per position by the bean's footer flag. The caller's list is held by reference. It grows
 * through addRange, addLoadmoreFooter and addErrorFooter, shrinks through removeFooter, and
 * changes through updateItem or updateList; these methods change the list first and then send the
 * matching notify call. A vendor bean that carries an empty-result message shows a message panel
 * instead of the card. Taps on the favourite toggle or on the card go to the ItemEvenListener with
 * the row's position.
 */
package com.beldetec.adapter;

import android.content.Context;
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
import com.beldetec.bean.VendorByCategoryBean;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.Validation;

import java.util.ArrayList;

public class FavouriteVendorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and read back in onCreateViewHolder and
     * onBindViewHolder.
     */
    public static final int VENDOR_ITEM = 0;
    public static final int FOOTER_VIEW = 1;
    /**
     * Assigned by reference, not copied, so this is the caller's own list until updateList swaps
     * in another one.
     */
    private ArrayList<VendorByCategoryBean> list;
    private Context context;
    /**
     * Receives the card and favourite-toggle taps, so it must be non-null by the time a vendor row
     * is clicked.
     */
    private ItemEvenListener itemEvenListener;


    public FavouriteVendorAdapter(Context context, ArrayList<VendorByCategoryBean> list, ItemEvenListener itemEvenListener) {
        this.list = list;
        this.context = context;
        this.itemEvenListener = itemEvenListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the two codes leaves this null and returns it, and
        // onBindViewHolder skips null holders.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == VENDOR_ITEM) {
            View view = layoutInflater.inflate(R.layout.row_vendor_by_category, parent, false);
            viewHolder = new VendorByCategoryViewHolder(view);
        } else if (viewType == FOOTER_VIEW) {
            View view = layoutInflater.inflate(R.layout.footer_view, parent, false);
            viewHolder = new FooterViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) return;
        if (holder.getItemViewType() == VENDOR_ITEM) {
            VendorByCategoryViewHolder vendorByCategoryViewHolder = (VendorByCategoryViewHolder) holder;
            // Stored before configuring so that the click listeners, which get the holder back
            // from the view tag, report the position of this latest bind.
            vendorByCategoryViewHolder.position = position;
            configureVendorByCategoryViewHolder(vendorByCategoryViewHolder, position);
        } else if (holder.getItemViewType() == FOOTER_VIEW) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            configureFooterViewHolder(footerViewHolder, position);
        }
    }

    /**
     * The position must index a bean in list. A non-blank empty-result message turns the row into
     * a message panel and hides the card. Otherwise every field is either shown with a value or
     * hidden, because recycled holders keep the visibility and text of their previous row.
     */
    public void configureVendorByCategoryViewHolder(final VendorByCategoryViewHolder holder, int position) {
        VendorByCategoryBean vendorByCategoryBean = list.get(position);
        // A null bean returns early and leaves the recycled views exactly as they were.
        if (vendorByCategoryBean == null) return;

        if (!Validation.isStringNullOrBlank(vendorByCategoryBean.getEmptyResultMessage())) {
            holder.linearNoresultfound.setVisibility(View.VISIBLE);
            holder.cardviewItem.setVisibility(View.GONE);
            holder.textNoresult.setText(vendorByCategoryBean.getEmptyResultMessage());
        } else {
            holder.linearNoresultfound.setVisibility(View.GONE);
            holder.cardviewItem.setVisibility(View.VISIBLE);

            // A blank count or "0" hides the badge. Any other count is shown as-is.
            if (Validation.isStringNullOrBlank(vendorByCategoryBean.getFav_count())) {
                holder.tvFavcount.setVisibility(View.GONE);
            } else if (!vendorByCategoryBean.getFav_count().equals("0")) {
                holder.tvFavcount.setVisibility(View.VISIBLE);
                holder.tvFavcount.setText(vendorByCategoryBean.getFav_count());
            } else
                holder.tvFavcount.setVisibility(View.GONE);

            // Distance, name, detail and time all follow the same rule: a null or blank value
            // hides the view, and anything else is shown as text.
            if (Validation.isStringNullOrBlank(vendorByCategoryBean.getDistance())) {
                holder.tvDistance.setVisibility(View.GONE);
            } else {
                holder.tvDistance.setVisibility(View.VISIBLE);
                holder.tvDistance.setText(vendorByCategoryBean.getDistance());
            }

            if (Validation.isStringNullOrBlank(vendorByCategoryBean.getBusiness_name())) {
                holder.tvName.setVisibility(View.GONE);
            } else {
                holder.tvName.setVisibility(View.VISIBLE);
                holder.tvName.setText(vendorByCategoryBean.getBusiness_name());
            }

            if (Validation.isStringNullOrBlank(vendorByCategoryBean.getRestaurant_detail())) {
                holder.resDetail.setVisibility(View.GONE);
            } else {
                holder.resDetail.setVisibility(View.VISIBLE);
                holder.resDetail.setText(vendorByCategoryBean.getRestaurant_detail());
            }

            if (Validation.isStringNullOrBlank(vendorByCategoryBean.getTime())) {
                holder.tvTime.setVisibility(View.GONE);
            } else {
                holder.tvTime.setVisibility(View.VISIBLE);
                holder.tvTime.setText(vendorByCategoryBean.getTime());
            }

            // getIs_free_delivery, getIs_open and getIsFavorite must be non-null here. Only a
            // case-insensitive "true" counts as set, so "TRUE" shows the badge and "yes" hides it.
            if (vendorByCategoryBean.getIs_free_delivery().equalsIgnoreCase("true")) {
                holder.imageIsfree.setVisibility(View.VISIBLE);
            } else
                holder.imageIsfree.setVisibility(View.GONE);

            // A closed vendor gets the close icon and shows the rl_close_bg overlay. An open
            // vendor hides that overlay.
            if (vendorByCategoryBean.getIs_open().equalsIgnoreCase("true")) {
                holder.imageOpenclose.setImageResource(R.mipmap.open);
                holder.rl_close_bg.setVisibility(View.GONE);
            } else {
                holder.imageOpenclose.setImageResource(R.mipmap.close);
                holder.rl_close_bg.setVisibility(View.VISIBLE);
            }
            if (vendorByCategoryBean.getIsFavorite().equalsIgnoreCase("true")) {
                holder.imageFav.setImageResource(R.mipmap.ic_fav);
            } else
                holder.imageFav.setImageResource(R.mipmap.ic_unfav);

            // Unlike the flags above, this check is case-sensitive and accepts null. Only exactly
            // "false" shows the location row; null or "False" make it INVISIBLE, so it still takes
            // up its space in the layout.
            if (vendorByCategoryBean.getLocation_hide() != null && vendorByCategoryBean.getLocation_hide().equals("false")) {
                holder.relLocation.setVisibility(View.VISIBLE);
            } else {
                holder.relLocation.setVisibility(View.INVISIBLE);
            }


            // The holder is stored as the view's tag so clicks report its current position
            holder.favUnfavourlinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VendorByCategoryViewHolder viewHolder = (VendorByCategoryViewHolder) view.getTag();
                    itemEvenListener.onFavouriteUnFavourite(viewHolder.position);
                }
            });
            // Tagging after setOnClickListener works because the tag is read only when a click
            // happens.
            holder.favUnfavourlinear.setTag(holder);

            // Card taps reach onFullviewClecked through the same tag lookup as the favourite
            // toggle.
            holder.cardviewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VendorByCategoryViewHolder viewHolder = (VendorByCategoryViewHolder) view.getTag();
                    itemEvenListener.onFullviewClecked(viewHolder.position);
                }
            });

            holder.cardviewItem.setTag(holder);


            // Loaded last. A failed load shows the default vendor image.
            showImage(holder.imageBanner, vendorByCategoryBean.getImage());
        }

    }

    /**
     * Shows the no-result panel only when the bean is flagged as a footer and has a message. A
     * blank message shows the load-more row instead. A bean with a message but no footer flag
     * matches neither branch and leaves the recycled views unchanged.
     */
    public void configureFooterViewHolder(FooterViewHolder footerViewHolder, int position) {
        VendorByCategoryBean vendorByCategoryBean = list.get(position);
        if (vendorByCategoryBean == null) return;
        if (vendorByCategoryBean.isFooterview() && !Validation.isStringNullOrBlank(vendorByCategoryBean.getEmptyResultMessage())) {
            footerViewHolder.linearNoresultfound.setVisibility(View.VISIBLE);
            footerViewHolder.linearLoadmore.setVisibility(View.GONE);
            footerViewHolder.linearLoadmorebutton.setVisibility(View.GONE);
            footerViewHolder.textNoresult.setText(vendorByCategoryBean.getEmptyResultMessage());
        } else if (Validation.isStringNullOrBlank(vendorByCategoryBean.getEmptyResultMessage())) {
            footerViewHolder.linearNoresultfound.setVisibility(View.GONE);
            footerViewHolder.linearLoadmore.setVisibility(View.VISIBLE);
            footerViewHolder.linearLoadmorebutton.setVisibility(View.GONE);
        }
    }

    /**
     * Glide loads url into image using context. DiskCacheStrategy.SOURCE keeps the downloaded
     * source data on disk, so binding the same URL again can reuse it.
     */
    public void showImage(ImageView image, String url) {
        Glide.with(context).load(url).placeholder(R.mipmap.default_vendor_image).error(R.mipmap.default_vendor_image).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(image);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An out-of-range position or a null bean throws inside the try. The exception is logged
        // and the method returns -1, which onCreateViewHolder turns into a null holder.
        try {
            // A bean with the footer flag set is a footer wherever it sits, and every other bean
            // is a vendor row. Example: 10 vendors plus an appended load-more bean give type 0 for
            // positions 0 to 9 and type 1 for position 10.
            return list.size() >= 1 && !list.get(position).isFooterview() ? VENDOR_ITEM : FOOTER_VIEW;
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        return -1;
    }

    /**
     * Removes the last element whether or not it is a footer, and needs a non-empty list because
     * get(-1) throws. With 31 rows, index 30 is removed and notified. A null last element is left
     * in place.
     */
    public void removeFooter() {
        int index = list.size() - 1;
        VendorByCategoryBean vendorByCategoryBean = list.get(index);
        if (vendorByCategoryBean != null) {
            list.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Items always go at the end of the list and are notified as inserted there; for example, 20
     * existing rows plus 10 new ones notify 10 rows from 20. startIndex and size are not used.
     */
    public void addRange(ArrayList<VendorByCategoryBean> items, int startIndex, int size) {
        list.addAll(items);
        notifyItemRangeInserted(list.size() - items.size(), items.size());
    }

    /**
     * Appends the bean and notifies that one index, so with 20 rows the footer lands at 20.
     * addErrorFooter does the same, and the bean's own fields decide how the footer renders.
     */
    public void addLoadmoreFooter(VendorByCategoryBean item) {
        list.add(item);
        notifyItemInserted(list.size() - 1);
    }

    public void addErrorFooter(VendorByCategoryBean item) {
        list.add(item);
        notifyItemInserted(list.size() - 1);
    }

    /**
     * Positions at or beyond the list size are ignored and nothing is notified.
     */
    public void updateItem(int position, VendorByCategoryBean item) {
        if (position < list.size()) {
            list.set(position, item);
            notifyItemChanged(position);
        }
    }

    /**
     * Replaces the list reference and redraws every row, since no finer change set is known.
     */
    public void updateList(ArrayList<VendorByCategoryBean> item) {
        list = item;
        notifyDataSetChanged();
    }


    /**
     * Caches the vendor row's views. Its position field holds the adapter position from the last
     * bind and is read by the click listeners.
     */
    class VendorByCategoryViewHolder extends RecyclerView.ViewHolder {

        private TextView tvFavcount;
        private TextView tvName;
        private TextView resDetail;
        private TextView tvTime;
        private TextView tvDistance;
        private ImageView imageCover;
        private ImageView imageIsfree;
        private ImageView imageOpenclose;
        private ImageView imageFav;
        private ImageView imgLocation;
        private ImageView imageBanner;
        private LinearLayout linearNoresultfound;
        private LinearLayout favUnfavourlinear;
        private LinearLayout relLocation;
        private CardView cardviewItem;
        private TextView textNoresult;
        private RelativeLayout rl_close_bg;
        /**
         * Set in onBindViewHolder before configureVendorByCategoryViewHolder runs.
         */
        private int position;


        public VendorByCategoryViewHolder(View itemView) {
            super(itemView);
            tvFavcount = (TextView) itemView.findViewById(R.id.tv_fav_count);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            resDetail = (TextView) itemView.findViewById(R.id.res_detail);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvDistance = (TextView) itemView.findViewById(R.id.tv_distance);
            imageIsfree = (ImageView) itemView.findViewById(R.id.image_is_free);
            imageOpenclose = (ImageView) itemView.findViewById(R.id.image_open_close);
            imageFav = (ImageView) itemView.findViewById(R.id.image_fav);
            imgLocation = (ImageView) itemView.findViewById(R.id.img_location);
            imageBanner = (ImageView) itemView.findViewById(R.id.image_banner);
            linearNoresultfound = (LinearLayout) itemView.findViewById(R.id.linear_no_result_found);
            cardviewItem = (CardView) itemView.findViewById(R.id.cardview_item);
            textNoresult = (TextView) itemView.findViewById(R.id.text_no_result);
            favUnfavourlinear = (LinearLayout) itemView.findViewById(R.id.fav_unfavour_linear);
            relLocation = (LinearLayout) itemView.findViewById(R.id.rel_location);
            rl_close_bg = (RelativeLayout) itemView.findViewById(R.id.rl_close_bg);

        }
    }

    /**
     * Caches the panels of the footer layout. An exception during the lookups is logged, and any
     * fields not yet assigned stay null.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout linearNoresultfound;
        private LinearLayout linearLoadmore;
        private LinearLayout linearLoadmorebutton;
        private TextView textNoresult;
        private TextView tvLoadmore;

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
    /**
     * Both callbacks receive the adapter position that was stored on the holder at its last bind.
     */
    public interface ItemEvenListener {
        void onFullviewClecked(int position);

        void onFavouriteUnFavourite(int position);
    }
}
