/*
 * Binds a list of vendor beans to RecyclerView rows, choosing per position between a vendor card
 * and a footer row by each bean's footer flag. During binding, each row's position is written into
 * its holder. The row's click listeners read that position back through the view tag and report
 * favourite toggles and full-view taps to the ItemEvenListener. Callers page data in with addRange
 * and add or remove a single trailing footer bean (load-more or error). Each list change is
 * followed by the matching notify call, so the RecyclerView stays in step with the list it shares
 * with the caller.
 */
package com.beldetec.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.beldetec.MainApplication;
import com.beldetec.R;
import com.beldetec.bean.VendorByCategoryBean;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.Validation;

import java.util.ArrayList;

public class VendorByCategoryAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * View type ids returned by getItemViewType and switched on when creating and binding rows; a
     * bean whose isFooterview() is true gets FOOTER_VIEW.
     */
    public static final int VENDOR_ITEM = 0;
    public static final int FOOTER_VIEW =1;

    private Context context;
    /**
     * Held as given, not copied, so every add, remove and set below edits the caller's list, and
     * getItemCount reads its size.
     */
    private ArrayList<VendorByCategoryBean> list;
    private ItemEvenListener itemEvenListener;

    Activity activity;

    public void setActivity(Activity activity){
        this.activity = activity;
    }

    public VendorByCategoryAdapterNew(Context context, ArrayList<VendorByCategoryBean> list, ItemEvenListener itemEvenListener) {
        this.list = list;
        this.context = context;
        this.itemEvenListener = itemEvenListener;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View v;

        // Each type inflates its own layout with attachToRoot false, because RecyclerView attaches
        // rows itself.
        if (viewType == VENDOR_ITEM) {
            v = inflater.inflate(R.layout.row_vendor_by_category, parent, false);
            vh = new VendorByCategoryViewHolder(v);


        } else if (viewType == FOOTER_VIEW) {
            v = inflater.inflate(R.layout.footer_view, parent, false);
            vh = new FooterViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder == null) {
            return;
        }
        if (viewHolder.getItemViewType() == VENDOR_ITEM) {
            VendorByCategoryViewHolder vh = (VendorByCategoryViewHolder) viewHolder;
            // Stored before configuring so the click listeners, which find the holder through the
            // view tag, report the position of this latest bind and not one from an earlier bind
            // of a recycled holder.
            vh.position = position;
            configureVendorByCategoryViewHolder(vh, position);
        } else if (viewHolder.getItemViewType() == FOOTER_VIEW) {
            FooterViewHolder vh = (FooterViewHolder) viewHolder;
            configureFooterViewHolder(vh, position);
        }
    }

    /**
     * A non-blank empty-result message turns the row into a no-result notice and hides the card;
     * otherwise each field is shown or hidden by its own check.
     */
    public void configureVendorByCategoryViewHolder(VendorByCategoryViewHolder vendorByCategoryViewHolder, int position) {
        final VendorByCategoryBean bean = list.get(position);
        if (bean == null)
            return;

        if(!Validation.isStringNullOrBlank(bean.getEmptyResultMessage())) {
            vendorByCategoryViewHolder.linearNoresultFound.setVisibility(View.VISIBLE);
            vendorByCategoryViewHolder.cardviewItem.setVisibility(View.GONE);
            vendorByCategoryViewHolder.textNoresult.setText(bean.getEmptyResultMessage());
        }else{

            vendorByCategoryViewHolder.linearNoresultFound.setVisibility(View.GONE);
            vendorByCategoryViewHolder.cardviewItem.setVisibility(View.VISIBLE);

            // Set when distance is blank so the location icon at the end is hidden along with the
            // missing distance text.
            boolean isDistanceNA = false;
            // fav status set
            if (!Validation.isStringNullOrBlank(bean.getFav_count())) {
                // The badge shows only for a non-blank count other than the literal "0"; for
                // example "3" shows 3, while "0" or blank hides it.
                if(!bean.getFav_count().equals("0")) {
                    vendorByCategoryViewHolder.tvFavcount.setVisibility(View.VISIBLE);
                    vendorByCategoryViewHolder.tvFavcount.setText(bean.getFav_count());
                } else {
                    vendorByCategoryViewHolder.tvFavcount.setVisibility(View.GONE);
                }
            } else {
                vendorByCategoryViewHolder.tvFavcount.setVisibility(View.GONE);
            }
            if (Validation.isStringNullOrBlank(bean.getDistance())) {
                isDistanceNA = true;
                vendorByCategoryViewHolder.tvDistance.setVisibility(View.GONE);
            } else {
                vendorByCategoryViewHolder.tvDistance.setVisibility(View.VISIBLE);
                // Distance is wrapped as text without parsing; "2.4" becomes "(2.4 km)".
                vendorByCategoryViewHolder.tvDistance.setText("(" + bean.getDistance() + " km)");
            }

            // Only the exact string "false" shows the location block; null, "true" or any other
            // value makes it INVISIBLE, keeping its space.
            if (bean.getLocation_hide() != null && bean.getLocation_hide().equals("false")) {
                vendorByCategoryViewHolder.relLocation.setVisibility(View.VISIBLE);
            } else {
                vendorByCategoryViewHolder.relLocation.setVisibility(View.INVISIBLE);
            }

            if (Validation.isStringNullOrBlank(bean.getBusiness_name())) {
                vendorByCategoryViewHolder.tvName.setVisibility(View.GONE);
            } else {
                vendorByCategoryViewHolder.tvName.setVisibility(View.VISIBLE);
                vendorByCategoryViewHolder.tvName.setText(bean.getBusiness_name());
            }

            if (Validation.isStringNullOrBlank(bean.getAddress())) {
                vendorByCategoryViewHolder.resDetail.setVisibility(View.GONE);
            } else {
                vendorByCategoryViewHolder.resDetail.setVisibility(View.VISIBLE);
                vendorByCategoryViewHolder.resDetail.setText(bean.getAddress());
            }

            // A missing time hides the text but keeps its space (INVISIBLE), whereas missing name
            // and address collapse with GONE.
            if (Validation.isStringNullOrBlank(bean.getTime())) {
                vendorByCategoryViewHolder.tvTime.setVisibility(View.INVISIBLE);
            } else {
                vendorByCategoryViewHolder.tvTime.setVisibility(View.VISIBLE);
                vendorByCategoryViewHolder.tvTime.setText(bean.getTime());
            }

            //imageIsFree status set
            if (bean.getIs_free_delivery().equalsIgnoreCase("true")) {
                // Free delivery, open state and favourite are each compared to "true" ignoring
                // case, so "TRUE" counts as true and any other text as false.
                vendorByCategoryViewHolder.imageIsfree.setVisibility(View.VISIBLE);
            } else {
                vendorByCategoryViewHolder.imageIsfree.setVisibility(View.GONE);
            }
            //openClose status set
            if (bean.getIs_open().equalsIgnoreCase("true")) {
                vendorByCategoryViewHolder.imageOpenclose.setImageResource(R.mipmap.open);
                // Closed vendors get the rl_close_bg overlay in addition to the close icon; open
                // ones hide it.
                vendorByCategoryViewHolder.rl_close_bg.setVisibility(View.GONE);
            } else {
                vendorByCategoryViewHolder.imageOpenclose.setImageResource(R.mipmap.close);
                vendorByCategoryViewHolder.rl_close_bg.setVisibility(View.VISIBLE);
            }

            if (bean.getIsFavorite().equalsIgnoreCase("true")) {
                vendorByCategoryViewHolder.imageFav.setImageResource(R.mipmap.ic_fav);
            } else {
                vendorByCategoryViewHolder.imageFav.setImageResource(R.mipmap.ic_unfav);
            }

            //FavItem click listener
            vendorByCategoryViewHolder.favUnfavourlinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder comes from the tag set right after this listener, and its
                    // position is the one last written by onBindViewHolder.
                    VendorByCategoryViewHolder viewHolder = (VendorByCategoryViewHolder) v.getTag();
                    itemEvenListener.onFavouriteUnFavourite(viewHolder.position);
                }
            });
            // Links the clicked view back to its holder so onClick can read the current position.
            vendorByCategoryViewHolder.favUnfavourlinear.setTag(vendorByCategoryViewHolder);

            //cardviewItem click listener
            vendorByCategoryViewHolder.cardviewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VendorByCategoryViewHolder viewHolder = (VendorByCategoryViewHolder) v.getTag();
                    itemEvenListener.onFullviewClecked(viewHolder.position);
                }
            });
            vendorByCategoryViewHolder.cardviewItem.setTag(vendorByCategoryViewHolder);


            showImage(vendorByCategoryViewHolder.imageBanner, bean.getImage());

            if (isDistanceNA) {
                vendorByCategoryViewHolder.imgLocation.setVisibility(View.INVISIBLE);
            } else {
                vendorByCategoryViewHolder.imgLocation.setVisibility(View.VISIBLE);
            }
        }

    }


    /**
     * A footer bean with a non-blank message shows that message, aligned left when the app
     * language is "en" and right otherwise. A blank message shows the load-more row instead. The
     * load-more button stays hidden in both branches.
     */
    public void configureFooterViewHolder(FooterViewHolder footerViewHolder, int position) {
        VendorByCategoryBean bean = list.get(position);
        if (bean == null)
            return;

        if(bean.isFooterview() && !Validation.isStringNullOrBlank(bean.getEmptyResultMessage())){
            footerViewHolder.linear_no_result_found.setVisibility(View.VISIBLE);
            footerViewHolder.linear_loadmore.setVisibility(View.GONE);
            footerViewHolder.linear_loadmore_button.setVisibility(View.GONE);
            footerViewHolder.text_no_result.setText(bean.getEmptyResultMessage());

            if(MainApplication.getLanguage().equals("en")){
                footerViewHolder.linear_no_result_found.setGravity(Gravity.LEFT | Gravity.CENTER);
            }else{
                footerViewHolder.linear_no_result_found.setGravity(Gravity.RIGHT | Gravity.CENTER);
            }

        }else if(Validation.isStringNullOrBlank(bean.getEmptyResultMessage())){
            footerViewHolder.linear_no_result_found.setVisibility(View.GONE);
            footerViewHolder.linear_loadmore.setVisibility(View.VISIBLE);
            footerViewHolder.linear_loadmore_button.setVisibility(View.GONE);
        }
    }


    /**
     * Glide loads url into iv with the adapter's context, showing the default vendor image while
     * loading and when loading fails; DiskCacheStrategy.SOURCE keeps the fetched source data on
     * disk.
     */
    public void showImage(ImageView iv, String url) {
        Glide.with(context).load(url)
                .placeholder(R.mipmap.default_vendor_image)
                .error(R.mipmap.default_vendor_image)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(iv);
    }

    @Override
    public int getItemCount() {
        // Includes footer beans, since they sit in the same list as vendor rows.
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // If the lookup throws, for example for an index outside the list, the exception is logged
        // and -1 is returned.
        int viewType = -1;
        try {
            // A bean is a vendor row unless isFooterview() is true; in [vendor, vendor, footer],
            // position 2 gets FOOTER_VIEW.
            if (list.size() >= 1 && (!list.get(position).isFooterview())) {

                viewType = VENDOR_ITEM;
            } else {
                viewType = FOOTER_VIEW;
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        return viewType;
    }

    /**
     * Removes whatever item is last, so it must run while the footer is still the final bean, for
     * example before addRange appends the next page; a null last item is left in place.
     */
    public void removeFooter() {
        int position = list.size() - 1;
        VendorByCategoryBean item = list.get(position);

        if (item != null) {
            list.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Appends the footer and notifies its index; with 10 vendors it lands at 10. Keep one footer
     * at the end, since removeFooter takes out only the last item.
     */
    public void addLoadmoreFooter(VendorByCategoryBean loadmore) {
        list.add(loadmore);
        notifyItemInserted(list.size()-1);
    }
    /**
     * Works the same as addLoadmoreFooter; the bean's non-blank empty-result message is what makes
     * the footer show as a message.
     */
    public void addErrorFooter(VendorByCategoryBean errorfooter) {
        list.add(errorfooter);
        notifyItemInserted(list.size()-1);
    }

    /**
     * The items go at the end and are notified as inserted there; fromPosition and itemCount are
     * not used. For example, 10 existing items plus 5 new notify 5 rows from 10.
     */
    public void addRange(ArrayList<VendorByCategoryBean> list, int fromPosition, int itemCount) {
        this.list.addAll(list);
        notifyItemRangeInserted(this.list.size() - list.size(), list.size());
    }

    /**
     * Positions at or past the end are ignored without notifying; otherwise the item is replaced
     * and only that row rebinds.
     */
    public void updateItem(int position, VendorByCategoryBean item) {
        if (position < list.size()) {
            list.set(position, item);
            notifyItemChanged(position);
        }
    }


    //event listener for items clicks
    public interface ItemEvenListener {

        /**
         * Receives the position stored in the row's holder at bind time.
         */
        void onFavouriteUnFavourite(int position);

        void onFullviewClecked(int position);
    }

    /**
     * Caches view lookups for one vendor row; position is rewritten on every bind and read by that
     * row's click listeners.
     */
    class VendorByCategoryViewHolder extends RecyclerView.ViewHolder {
        int position;
        private TextView tvFavcount;
        private TextView tvName;
        private TextView resDetail;
        private TextView tvTime;
        private TextView tvDistance;
        private ImageView imageIsfree;
        private ImageView imageOpenclose;
        private ImageView imageFav;
        private ImageView imageCover;
        private ImageView imgLocation;
        private ImageView imageBanner;

        LinearLayout linearNoresultFound;
        CardView cardviewItem;
        TextView textNoresult;
        LinearLayout favUnfavourlinear;
        LinearLayout relLocation;
        RelativeLayout rl_close_bg;
        TextView text_close;

        public VendorByCategoryViewHolder(View view) {
            super(view);

             tvFavcount=(TextView) view.findViewById(R.id.tv_fav_count);
            tvName=(TextView) view.findViewById(R.id.tv_name);
             resDetail=(TextView) view.findViewById(R.id.res_detail);
            tvTime=(TextView) view.findViewById(R.id.tv_time);
             tvDistance=(TextView) view.findViewById(R.id.tv_distance);
             imageIsfree=(ImageView) view.findViewById(R.id.image_is_free);
             imageOpenclose=(ImageView) view.findViewById(R.id.image_open_close);
             imageFav=(ImageView) view.findViewById(R.id.image_fav);
            imgLocation=(ImageView) view.findViewById(R.id.img_location);
             imageBanner=(ImageView) view.findViewById(R.id.image_banner);
            linearNoresultFound = (LinearLayout) view.findViewById(R.id.linear_no_result_found);
            cardviewItem = (CardView) view.findViewById(R.id.cardview_item);
            textNoresult = (TextView) view.findViewById(R.id.text_no_result);
            favUnfavourlinear = (LinearLayout) view.findViewById(R.id.fav_unfavour_linear);
            relLocation = (LinearLayout) view.findViewById(R.id.rel_location);
            rl_close_bg = (RelativeLayout) view.findViewById(R.id.rl_close_bg);
            text_close = (TextView) view.findViewById(R.id.text_close);

        }
    }

    /**
     * Caches the footer row's views; if a lookup or cast throws, the exception is logged and the
     * fields after it stay null.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView text_no_result;
        LinearLayout linear_no_result_found;
        LinearLayout linear_loadmore_button;
        LinearLayout linear_loadmore;
        TextView tv_loadmore;


        public FooterViewHolder(View view) {
            super(view);
            try {
                text_no_result = (TextView) view.findViewById(R.id.text_no_result);
                tv_loadmore = (TextView) view.findViewById(R.id.tv_loadmore);
                linear_no_result_found = (LinearLayout) view.findViewById(R.id.linear_no_result_found);
                linear_loadmore = (LinearLayout) view.findViewById(R.id.linear_loadmore);
                linear_loadmore_button = (LinearLayout) view.findViewById(R.id.linear_loadmore_button);

            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }
        }
    }

}
