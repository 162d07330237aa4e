/*
 * Renders transaction history rows with a signed, coloured amount, an ID, a date and an optional
 * description. A "debit" type, in any letter case, gets a dark red amount with "-"; any other type
 * gets the primary colour with "+". The amount is shown as a parsed double when it parses,
 * otherwise as the raw string. In any language other than "en", the ID text is right-aligned when
 * each holder is created.
 */
package com.beldetec.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.beldetec.MainApplication;
import com.beldetec.R;
import com.beldetec.bean.TransactionBean;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.ResourceUtils;
import com.beldetec.util.Validation;

import java.util.List;

public class TransactionHistoryAdapter extends RecyclerView.Adapter<TransactionHistoryAdapter.MyViewHolder> {

    private Context context;
    /**
     * Caller's list, held by reference and read on every bind and count.
     */
    private List<TransactionBean> myTransactionList;

    public TransactionHistoryAdapter(Context context, List<TransactionBean> myTransactionList) {
        this.myTransactionList = myTransactionList;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_transaction_history, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final TransactionBean thisTransaction = myTransactionList.get(position);

        try {
            // Parsing normalises the number's text; for example, "12.50" is shown as 12.5 and "5"
            // as 5.0.
            double amount = Double.parseDouble(thisTransaction.getAmount());
            // getType must not be null. Every value other than "debit" is treated as a credit.
            if (thisTransaction.getType().equalsIgnoreCase("debit")) {
                holder.tvPrice.setTextColor(ResourceUtils.getColor(R.color.dark_red));
                holder.tvPrice.setText("- " + ResourceUtils.getString(R.string.default_currency)+" " +amount);
            } else {
                holder.tvPrice.setTextColor(ResourceUtils.getColor(R.color.colorPrimary));
                holder.tvPrice.setText("+ " + ResourceUtils.getString(R.string.default_currency)+" " +amount);
            }
        }catch (NumberFormatException nfe){
            ExceptionHandler.printStackTrace(nfe);
            if (thisTransaction.getType().equalsIgnoreCase("debit")) {
                holder.tvPrice.setTextColor(ResourceUtils.getColor(R.color.dark_red));
                holder.tvPrice.setText("- " + ResourceUtils.getString(R.string.default_currency)+" " +thisTransaction.getAmount());
            } else {
                holder.tvPrice.setTextColor(ResourceUtils.getColor(R.color.colorPrimary));
                holder.tvPrice.setText("+ " + ResourceUtils.getString(R.string.default_currency)+" " +thisTransaction.getAmount());
            }
        }


        // For example, transaction id 1042 is shown as "ID-1042".
        holder.tvId.setText("ID-" + thisTransaction.getTransaction_id());
        holder.tvDate.setText(thisTransaction.getDate());

        // A null or blank description clears tvDescription.
        if(!Validation.isStringNullOrBlank(thisTransaction.getDescription())){
            holder.tvDescription.setText(thisTransaction.getDescription());

        }else {
            holder.tvDescription.setText("");
        }
    }

    /**
     * visa3 is shown while loading and on failure. The time-based signature gives a new cache key
     * on each call, so Glide does not reuse a cached copy.
     */
    public void showImage(ImageView imageView, String imagePath) {

        Glide.with(context)
                .load(imagePath)
                .placeholder(R.mipmap.visa3)
                .error(R.mipmap.visa3)
                .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                .into(imageView);
    }

    @Override
    public int getItemCount() {
        return myTransactionList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * imgStatus is declared as a TextView and is looked up by id along with the others.
         */
        private TextView tvId, tvDate, tvPrice,imgStatus,tv_status,tvDescription;
        private ImageView imgCard;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvId = itemView.findViewById(R.id.tv_id);
            tvDate = itemView.findViewById(R.id.tv_date);
            tv_status = itemView.findViewById(R.id.tv_status);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvId = itemView.findViewById(R.id.tv_id);

            // Runs once per holder, when it is created, not on each bind.
            // MainApplication.getLanguage must not return null here.
            if(!MainApplication.getLanguage().equalsIgnoreCase("en")){
                tvId.setGravity(Gravity.RIGHT);
            }

            imgCard = itemView.findViewById(R.id.img_card);
            imgStatus = itemView.findViewById(R.id.img_status);
            tvDescription = itemView.findViewById(R.id.tv_description);

        }
    }
}
