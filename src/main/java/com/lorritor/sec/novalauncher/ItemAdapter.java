/*
 * Binds the fragment's slot list to row_grid cells and starts whatever an entry points to when its
 * icon is tapped. An entry with a null urlPath is a blank slot whose views are hidden but still
 * take space. Otherwise, the type string picks the icon source, either the stored drawable for "3"
 * or a favicon fetched by Picasso, and picks the click action. Before acting, a tap saves the slot
 * through Utils so GridFragment can scroll back to it.
 */
package com.lorritor.sec.novalauncher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.GridViewHolder> {

    private Context context;
    /**
     * The list object passed in, not a copy; adapter positions index into it directly.
     */
    private ArrayList<LauncherItem> items;

    class GridViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        ImageView image;
        RelativeLayout container;

        GridViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.item_image);
            text = view.findViewById(R.id.item_text);
            container = view.findViewById(R.id.linear_grid_item);
        }
    }

    public ItemAdapter(Context context, ArrayList<LauncherItem> sortedList) {
        this.context = context;
        this.items = sortedList;
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_grid, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, final int position) {
        try {
            final LauncherItem item = items.get(position);
            if (item.getUrlPath() != null) {
                // Holders are recycled, so one hidden for a blank slot must be made visible again
                // here.
                holder.image.setVisibility(View.VISIBLE);
                holder.text.setVisibility(View.VISIBLE);
                if ("3".equalsIgnoreCase(item.getType())) {
                    holder.text.setText(item.getLabel());

                    if (item.getImage() != null)
                        holder.image.setImageDrawable(item.getImage());
                    else
                        holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_launcher));

                } else {
                    try {
                        String url = "";
                        // A favicon value containing "http" is taken as a full URL, anything else
                        // is appended to urlPath, and with none the site's /favicon.ico is
                        // requested. Example: urlPath P with favicon "/img/i.png" loads
                        // P/img/i.png.
                        if (item.getFaviconUrl() != null) {
                            if (item.getFaviconUrl().contains("http")) {
                                url = item.getFaviconUrl();
                            } else {
                                url = item.getUrlPath() + item.getFaviconUrl();
                            }
                        } else {
                            url = item.getUrlPath() + "/favicon.ico";
                        }
                        if (url != null) {
                            // ic_web shows while loading and on failure, and fit() scales the
                            // image to the ImageView's size.
                            Picasso.with(context).load(url).placeholder(R.drawable.ic_web).error(R.drawable.ic_web).fit().into(holder.image);
                        }

                        holder.text.setText(item.getLabel());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Stores the grid slot rather than the adapter index when the entry
                            // has one; GridFragment reads it back through Utils.loadPosition on
                            // its next start.
                            if (items.get(position).getPosition() != null)
                                Utils.savePosition(context, items.get(position).getPosition());
                            else
                                Utils.savePosition(context, position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // parseIntSafe gives -1 for a null or non-numeric type, which matches no
                        // branch, so the tap does nothing more.
                        int type = Utils.parseIntSafe(item.getType());
                        try {
                            if (type == 2) {
                                // The URL reaches WebViewActivity through the static
                                // LauncherActivity.homeUrl, so it is set before the activity
                                // starts.
                                LauncherActivity.homeUrl = items.get(position).getUrlPath();
                                final Intent intent = new Intent(context, WebViewActivity.class);
                                context.startActivity(intent);
                            } else if (type == 1) {
                                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrlPath()));

                                context.startActivity(intent);
                            } else if (type == 3) {
                                // For type 3, urlPath holds a package name, and PackageManager
                                // supplies that app's launch intent.
                                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(items.get(position).getUrlPath());

                                context.startActivity(launchIntent);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else {
                // INVISIBLE rather than GONE keeps the empty cell's size, so later icons stay in
                // their grid slots.
                holder.image.setVisibility(View.INVISIBLE);
                holder.text.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

}
