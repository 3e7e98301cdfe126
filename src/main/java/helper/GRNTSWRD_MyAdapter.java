/*
 * Feeds a ViewPager from a list of drawable resource ids. instantiateItem builds an ImageView,
 * attaches it and returns it as the page key, which isViewFromObject then matches and destroyItem
 * removes.
 */
package helper;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Pages of the tutorial pager: one ImageView a page, showing the image ids in list order.
 */
public class GRNTSWRD_MyAdapter extends PagerAdapter {

    private Context context;
    /**
     * The page count and order follow this list as it stands, so changing it changes the pages.
     */
    private ArrayList<Integer> images;

    public GRNTSWRD_MyAdapter(Context context, ArrayList<Integer> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison is enough because instantiateItem returns the very view it added to
        // the container.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(images.get(position));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
