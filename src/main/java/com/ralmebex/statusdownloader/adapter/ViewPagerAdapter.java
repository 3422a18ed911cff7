/*
 * Supplies ViewPager pages that each show one status image from a list of StatusImageItem. The
 * pager asks getCount for the number of pages and calls instantiateItem to inflate a page, decode
 * that index's image file into a TouchImageView and add the page to the container. Later it calls
 * destroyItem to remove the page, and the inflated view itself serves as the page key.
 */
package com.ralmebex.statusdownloader.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.ralmebex.statusdownloader.R;
import com.ralmebex.statusdownloader.model.StatusImageItem;
import com.ralmebex.statusdownloader.utils.TouchImageView;

import java.io.File;
import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

    /**
     * The list is held as passed in, so the page count follows its current size.
     */
    ArrayList<StatusImageItem> lstImages;
    Context _context;
    LayoutInflater layoutInflater;


    public ViewPagerAdapter(Context context, ArrayList<StatusImageItem> arrayImageData) {

        lstImages = arrayImageData;
        _context = context;
        layoutInflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return lstImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the inflated item view itself, so keys are compared by identity.
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // attachToRoot is false because the view is added to the container explicitly below, which
        // instantiateItem must do itself.
        View itemView = layoutInflater.inflate(R.layout.viewpager_item_image, container, false);

        final TouchImageView ivPreview = itemView.findViewById(R.id.imgvw_preview);

        File imgFile = new File(lstImages.get(position).getStatusImagePath());
        // If decoding throws, the exception is printed and the page is still added, with no image.
        try {
            ivPreview.setImageBitmap(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added and returned as the page key.
        container.removeView((LinearLayout) object);
    }


}
