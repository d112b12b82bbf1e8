/*
 * Lists resolved activities, one row each, showing the label and icon that PackageManager loads
 * for each entry. Row views are recycled, and a ViewHolder kept in each view's tag avoids repeated
 * view lookups. A null list is replaced by an empty one, so getCount then returns 0.
 */
package com.alravik.android.news.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravik.android.news.R;

import java.util.ArrayList;
import java.util.List;

public class ShareIntentListAdapter extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;

    /**
     * The activities that the list will show.
     */
    protected List<ResolveInfo> resInfo;
    protected PackageManager pm;

    /**
     * @param context the context that the list is created in.
     * @param resLogin the resolved activities to show; null is treated as an empty list.
     */
    public ShareIntentListAdapter(Context context, List<ResolveInfo> resLogin) {
        this.context = context;

        /** Causes crashes otherwise. */
        if (resLogin == null) {
            resLogin = new ArrayList<ResolveInfo>();
        }

        resInfo = resLogin;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pm = context.getPackageManager();
    }

    @Override
    public int getCount() {
        return resInfo.size();
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed, rather than the ResolveInfo; callers that need the
        // activity must read resInfo at that index.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        ViewHolder holder;
        if (view == null) {
            // Inflated with no parent, so the root layout parameters in the XML are not applied to
            // the row.
            view = inflater.inflate(R.layout.share_list_item, null);
            holder = new ViewHolder();
            holder.text = (TextView) view
                    .findViewById(R.id.share_list_item_text_name);
            holder.image = (ImageView) view
                    .findViewById(R.id.share_list_item_icon);
            // The holder is stored in the tag so that a recycled view, in the else branch, skips
            // findViewById.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The label and icon are loaded from PackageManager on every bind; nothing is cached.
        holder.text.setText(resInfo.get(i).loadLabel(pm));
        holder.image.setImageDrawable(resInfo.get(i).loadIcon(pm));

        return view;
    }

    static class ViewHolder {
        public TextView text;
        public ImageView image;
    }
}
