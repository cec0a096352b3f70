/*
 * Binds a list of ReportInfo entries into RecyclerView rows that show the entry's date, its title
 * (or description when the title is empty) and a signed, locale-formatted value colored by its
 * sign. The context is captured when a row view is created and reused at bind time for color
 * lookup.
 */
package com.ixlefen.meeting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlefen.meeting.data.ReportInfo;
import com.ixlefen.meeting.utils.StringUtils;
import com.ixlefen.v02.R;

import java.text.NumberFormat;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryHolder> {
    private final List<ReportInfo> items;
    private Context context;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class HistoryHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView dateView;
        public final TextView titleView;
        public final TextView valueView;
        /**
         * The entry most recently bound into this holder.
         */
        public ReportInfo item;

        public HistoryHolder(View view) {
            super(view);
            itemView = view;
            dateView = view.findViewById(R.id.tvDate);
            titleView = view.findViewById(R.id.tvTitle);
            valueView = view.findViewById(R.id.tvValue);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    public HistoryAdapter(List<ReportInfo> items) {
        this.items = items;
    }

    @Override
    public HistoryHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Stored for onBindViewHolder's color lookup; RecyclerView always creates a holder before
        // binding it, so the field is set by then.
        context = parent.getContext();

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_history_list, parent, false);

        return new HistoryHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryHolder holder, int position) {
        holder.item = items.get(position);

        holder.dateView.setText(holder.item.createdAt);

        // Title takes precedence; description is shown only when title is empty.
        if (!StringUtils.isEmpty(holder.item.title)) {
            holder.titleView.setText(holder.item.title);
        } else {
            holder.titleView.setText(holder.item.description);
        }

        // Positive values get a leading plus, negatives keep the minus NumberFormat writes, and
        // zero gets neither; in an English locale 1500 shows as "+1,500" and -200 as "-200".
        holder.valueView.setText((holder.item.value > 0 ? "+" : "") + NumberFormat.getNumberInstance().format(holder.item.value));
        // Only values above zero use female_color; zero and negative values both use male_color.
        holder.valueView.setTextColor(holder.item.value > 0 ? context.getResources().getColor(R.color.female_color) : context.getResources().getColor(R.color.male_color));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
