/*
 * Shows business categories as rows with a name and an image, loading each category's image path
 * with Glide. A category whose id is "-1" gets the bundled custom-order icon instead of a network
 * image.
 */
package com.beldetec.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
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
import com.beldetec.bean.BusinessCategoryBean;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {

    private List<BusinessCategoryBean> categoryList;
    private Activity mActivity;
    private Drawable drawable;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout linearLayout;
        private ImageView imageView;
        private TextView textView;
        private RelativeLayout relative_deliver_anything;

        public MyViewHolder(View view) {
            super(view);
            linearLayout = view.findViewById(R.id.lnr_root);
            imageView = view.findViewById(R.id.profile_image);
            textView = view.findViewById(R.id.item_name);
            relative_deliver_anything = view.findViewById(R.id.relative_deliver_anything);
        }
    }

    public CategoryAdapter(Activity activity, List<BusinessCategoryBean> categoryList) {
        this.categoryList = categoryList;
        this.mActivity = activity;
        drawable = activity.getResources().getDrawable(R.drawable.white_circle_gray_border);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.row_category_list, parent, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.textView.setText(categoryList.get(position).getName());

        // The id is compared as text, ignoring case, so getId must not return null for any bound
        // category.
        if(categoryList.get(position).getId().equalsIgnoreCase("-1")){
            holder.imageView.setImageResource(R.mipmap.custom_order);
        }else{
            showImage(holder.imageView, categoryList.get(position).getImagepath());
        }
    }

    /**
     * The pharmacy icon stands in while loading and on error, and dontAnimate makes the final
     * image replace it without a crossfade. An exception thrown while starting the load is
     * printed, so binding carries on.
     */
    public void showImage(ImageView ivProfile, String picurl) {
        try {
            Glide.with(mActivity).load(picurl).placeholder(R.mipmap.pharmacy).dontAnimate()
                    .error(R.mipmap.pharmacy).diskCacheStrategy(DiskCacheStrategy.SOURCE)

                    .into(ivProfile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }
}
