/*
 * Shows saved payment cards as checkbox rows. Each row takes its checked state from the card's
 * check flag, shows the brand and last four digits only when last4 is present, and picks an icon
 * by brand code. No listener is set on the checkbox here. What is drawn is therefore whatever the
 * bean holds at bind time, so any change to checkstatus needs a notify call before it appears.
 */
package com.beldetec.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.beldetec.R;
import com.beldetec.bean.MyCards;

import java.util.List;

public class SelectCardAdapter extends RecyclerView.Adapter<SelectCardAdapter.MyViewHolder> {

    /**
     * Caller's list, held by reference and read on every bind and count.
     */
    private List<MyCards> myCardsList;
    private Context context;

    public SelectCardAdapter(Context context, List<MyCards> myCardsList) {
        this.myCardsList = myCardsList;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_checkbox_list, parent, false);
        return new MyViewHolder(view);


    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        MyCards thisCard = myCardsList.get(position);
        // Both branches are needed because holders are reused; setting only the checked case would
        // leave a recycled checkbox ticked.
        if(thisCard.isCheckstatus()){
            holder.checkBox.setChecked(true);
        }else {
            holder.checkBox.setChecked(false);
        }

        // The brand text is written only when last4 is present. Otherwise card_name is cleared.
        if(!TextUtils.isEmpty(thisCard.getLast4())){
           holder.card_name.setText(thisCard.getBrand());
        }else {
           holder.card_name.setText("");
        }


        // INVISIBLE instead of GONE keeps the space of the number and star views, so rows with and
        // without digits line up the same.
        if(TextUtils.isEmpty(thisCard.getLast4())){
            holder.card_number.setVisibility(View.INVISIBLE);
            holder.star.setVisibility(View.INVISIBLE);
        }else{
            holder.card_number.setVisibility(View.VISIBLE);
            holder.star.setVisibility(View.VISIBLE);
            holder.card_number.setText(thisCard.getLast4());
        }

        // Brand codes are matched ignoring case. An empty or unlisted brand shows the default
        // card image.
        holder.card_image.setImageResource(R.mipmap.ic_card_default);
        // The default image set just above resets a recycled row before matching. getBrand must
        // not be null, since length() is called on it. For example, "visa" matches VISA and gets
        // ic_card_visa.
        if(thisCard.getBrand().length() != 0){
            if(thisCard.getBrand().equalsIgnoreCase("VISA")){
                holder.card_image.setImageResource(R.mipmap.ic_card_visa);
            }else if(thisCard.getBrand().equalsIgnoreCase("MASTERCARD")){
                holder.card_image.setImageResource(R.mipmap.ic_card_master_card);
            }else if(thisCard.getBrand().equalsIgnoreCase("MAESTRO")){
                holder.card_image.setImageResource(R.mipmap.ic_card_maestro);
            }else if(thisCard.getBrand().equalsIgnoreCase("AMEEXP")){
                holder.card_image.setImageResource(R.mipmap.ic_card_american_ex);
            }else if(thisCard.getBrand().equalsIgnoreCase("DINCLB")){
                holder.card_image.setImageResource(R.mipmap.ic_card_diners_club);
            }else if(thisCard.getBrand().equalsIgnoreCase("DISCOVER")){
                holder.card_image.setImageResource(R.mipmap.ic_card_discover);
            }else if(thisCard.getBrand().equalsIgnoreCase("JCB")){
                holder.card_image.setImageResource(R.mipmap.ic_card_jcb);
            }
        }
    }

    /**
     * master2 is shown while loading and on failure. The signature comes from the current time, so
     * each call gets a new cache key and the image is loaded again instead of reused from Glide's
     * cache.
     */
    public void showImage(ImageView imageView, String imagePath) {

        Glide.with(context)
                .load(imagePath)
                .placeholder(R.mipmap.master2)
                .error(R.mipmap.master2)
                .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                .into(imageView);
    }

    @Override
    public int getItemCount() {
        return myCardsList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView card_name, card_number, star;
        ImageView card_image;
        CheckBox checkBox;

        public MyViewHolder(View itemView) {
            super(itemView);
            card_image = itemView.findViewById(R.id.card_image);
            card_name = itemView.findViewById(R.id.card_name);
            card_number = itemView.findViewById(R.id.card_number);
            // The row's checkbox, whose layout id is custome_box.
            checkBox = itemView.findViewById(R.id.custome_box);
            star = itemView.findViewById(R.id.star);
        }
    }
}
