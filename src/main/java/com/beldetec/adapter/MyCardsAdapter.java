/*
 * Shows saved payment cards, one row per MyCards bean, with a brand label, the last four digits
 * and a brand icon. onBindViewHolder fills each row from the bean at its position. The list is
 * held by reference, so a caller that changes it must notify the adapter before the next layout.
 */
package com.beldetec.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.beldetec.R;
import com.beldetec.bean.MyCards;

import java.util.List;

public class MyCardsAdapter extends RecyclerView.Adapter<MyCardsAdapter.MyViewHolder> {
    private List<MyCards> myCardsList;
    private Context context;

    public MyCardsAdapter(Context context, List<MyCards> myCardslist) {
        this.myCardsList = myCardslist;
        this.context = context;
    }

    @Override
    public MyCardsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_cards_item, parent, false);

        return new MyCardsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyCardsAdapter.MyViewHolder holder, int position) {
        // The bean at position must be non-null. last4 controls both the brand label and the
        // number views.
        final MyCards myCardsBean = myCardsList.get(position);
        // The brand name is written only when last4 is present. Otherwise the label is cleared.
        if (!TextUtils.isEmpty(myCardsBean.getLast4())) {
            holder.card_name.setText(myCardsBean.getBrand());
        } else {
            holder.card_name.setText("");
        }

        // With no last4, the number and the star are INVISIBLE rather than GONE, so the row keeps
        // its layout spacing.
        if (TextUtils.isEmpty(myCardsBean.getLast4())) {
            holder.card_number.setVisibility(View.INVISIBLE);
            holder.star.setVisibility(View.INVISIBLE);
        } else {
            holder.card_number.setVisibility(View.VISIBLE);
            holder.star.setVisibility(View.VISIBLE);
            holder.card_number.setText(myCardsBean.getLast4());
        }
        // getBrand() must not be null. Brands are matched to these codes ignoring case, and an
        // empty or unmatched brand shows the default card image.
        holder.card_image.setImageResource(R.mipmap.ic_card_default);
        // Example: "visa" and "Visa" both give the Visa icon, while "AMEX" matches none of these
        // codes and keeps the default image.
        if (myCardsBean.getBrand().length() != 0) {
            if (myCardsBean.getBrand().equalsIgnoreCase("VISA")){
                holder.card_image.setImageResource(R.mipmap.ic_card_visa);
            }else if (myCardsBean.getBrand().equalsIgnoreCase("MASTERCARD")){
                holder.card_image.setImageResource(R.mipmap.ic_card_master_card);
            }else if (myCardsBean.getBrand().equalsIgnoreCase("MAESTRO")){
                holder.card_image.setImageResource(R.mipmap.ic_card_maestro);
            }else if (myCardsBean.getBrand().equalsIgnoreCase("AMEEXP")){
                holder.card_image.setImageResource(R.mipmap.ic_card_american_ex);
            }else if (myCardsBean.getBrand().equalsIgnoreCase("DINCLB")){
                holder.card_image.setImageResource(R.mipmap.ic_card_diners_club);
            }else if (myCardsBean.getBrand().equalsIgnoreCase("DISCOVER")){
                holder.card_image.setImageResource(R.mipmap.ic_card_discover);
            }else if (myCardsBean.getBrand().equalsIgnoreCase("JCB")){
                holder.card_image.setImageResource(R.mipmap.ic_card_jcb);
            }
        }

    }

    /**
     * The StringSignature built from the current time gives each call a new cache key. Glide
     * therefore never matches an earlier cached copy and loads the image again, showing master2
     * while loading and on failure.
     */
    public void showImage(ImageView image, String url) {
        Glide.with(context).load(url).placeholder(R.mipmap.master2).error(R.mipmap.master2).signature(new StringSignature(String.valueOf(System.currentTimeMillis()))).into(image);
    }

    @Override
    public int getItemCount() {
        return myCardsList.size();
    }

    /**
     * Holds the four views, looked up once for each inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView card_name;
        private TextView card_number;
        private TextView star;
        private ImageView card_image;

        public MyViewHolder(View view) {
            super(view);
            card_image = (ImageView) view.findViewById(R.id.card_image);
            card_name = (TextView) view.findViewById(R.id.card_name);
            card_number = (TextView) view.findViewById(R.id.card_number);
            star = (TextView) view.findViewById(R.id.star);

        }
    }
}
