/*
 * Draws a horizontal row of tab labels from a caller-owned list. The tab at index current is
 * highlighted with dark text and a blue underline, and the others get grey text and no line. A tap
 * on a different tab moves the highlight and reports the new index through Callback, while
 * setCurrent lets the owner move the highlight without a callback.
 */
package hpl.kivii.choosefile.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hpl.kivii.choosefile.R;

import java.util.List;

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {

    /**
     * Held by reference; its owner changes the list and then notifies this adapter.
     */
    private final List<String> tabs;
    private final Callback callback;
    private final Context context;
    /**
     * Index of the highlighted tab, 0 until setCurrent is called.
     */
    private int current;

    public TabAdapter(Context context, List<String> tabs, Callback callback) {
        this.context = context;
        this.tabs = tabs;
        this.callback = callback;
    }

    public int getCurrent() {
        return current;
    }

    /**
     * Redraws every tab, since both the old tab and the new one change colour.
     */
    public void setCurrent(int current) {
        this.current = current;
        notifyDataSetChanged();
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TabViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tab_gw, parent, false));
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, final int pos) {
        holder.tvTab.setText(tabs.get(pos));
        if (current == pos) {
            holder.tvTab.setTextColor(context.getResources().getColor(R.color.colorTextDark));
            holder.vLine.setBackgroundColor(context.getResources().getColor(R.color.colorTextBlue));
        } else {
            holder.tvTab.setTextColor(context.getResources().getColor(R.color.colorTextGray));
            holder.vLine.setBackgroundColor(Color.TRANSPARENT);
        }
        holder.tvTab.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the already highlighted tab does nothing; otherwise the
                        // highlight moves before the callback runs, so the callback sees the new
                        // index.
                        if (pos != current) {
                            setCurrent(pos);
                            if (callback != null) {
                                callback.onChange(current);
                            }
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    public interface Callback {
        void onChange(int current);
    }

    public static class TabViewHolder extends RecyclerView.ViewHolder {
        TextView tvTab;
        View vLine;

        public TabViewHolder(View itemView) {
            super(itemView);
            tvTab = itemView.findViewById(R.id.tv_tab);
            vLine = itemView.findViewById(R.id.v_line);
        }
    }
}
