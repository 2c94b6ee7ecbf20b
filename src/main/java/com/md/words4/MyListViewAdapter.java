/*
 * Binds each LevelItem to a recycled row of the level list. getView inflates a row only when none
 * is offered for reuse, caches its child views in a ViewHolder stored as the row's tag, and on
 * every call refills the number, word, counts and percent. The two constructor flags stay fixed
 * for the adapter's lifetime: one picks whether counts show the over-2 totals, the other whether
 * rows get tablet sizing.
 */
package com.md.words4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.md.words4.model.LevelItem;

import java.util.List;

public class MyListViewAdapter extends ArrayAdapter<LevelItem> {
    private LayoutInflater inflater;
    private boolean ignore2x;
    private boolean isTablet;
    /**
     * Resolved only on tablets; otherwise it stays 0 and is never read.
     */
    private int rowMinHeight;

    MyListViewAdapter(Context context, List<LevelItem> items, boolean ignore2x, boolean isTablet) {
        super(context, R.layout.row_level, items);
        this.inflater = LayoutInflater.from(context);
        this.ignore2x = ignore2x;
        this.isTablet = isTablet;

        if (isTablet) {
            this.rowMinHeight = (int)Utils.getResValue(getContext(), R.attr.listPreferredItemHeight);
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        LevelItem item = getItem(position);

        // A null convertView means there is no row to reuse, so the layout is inflated and its
        // children are looked up once; a reused row takes the cached holder from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_level, null);
            holder = new ViewHolder();
            holder.llRow = convertView.findViewById(R.id.ll_row);
            holder.tvNum = convertView.findViewById(R.id.tv_num);
            holder.tvWord = convertView.findViewById(R.id.tv_word);
            holder.tvCounts = convertView.findViewById(R.id.tv_counts);
            holder.tvPercent = convertView.findViewById(R.id.tv_percent);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // неактивный объект
        if (item.getWord().equals("? ? ?")) {
            holder.tvNum.setEnabled(false);
            holder.tvWord.setEnabled(false);
            holder.tvCounts.setEnabled(false);
            holder.tvPercent.setEnabled(false);
        } else {
            holder.tvNum.setEnabled(true);
            holder.tvWord.setEnabled(true);
            holder.tvCounts.setEnabled(true);
            holder.tvPercent.setEnabled(true);
        }

        holder.tvNum.setText(String.valueOf(item.getNum()));
        holder.tvWord.setText(item.getWord());

        // Counts render as open/all, so 5 open of 8 gives "5/8"; the percent line below renders 63
        // as "63%".
        if (ignore2x) {
            holder.tvCounts.setText(String.format("%s/%s", item.getOver2CountOpenWords(), item.getOver2CountAllWords()));
        } else {
            holder.tvCounts.setText(String.format("%s/%s", item.getCountOpenWords(), item.getCountAllWords()));
        }

        holder.tvPercent.setText(String.format("%s%%", item.getPercent()));

        // Applied on each bind; the sizes are in scaled pixels, the default unit of
        // TextView.setTextSize(float).
        if (isTablet) {
            holder.llRow.setMinimumHeight(rowMinHeight);
            holder.tvNum.setTextSize(16);
            holder.tvWord.setTextSize(18);
            holder.tvCounts.setTextSize(16);
            holder.tvPercent.setTextSize(16);
        }

        return convertView;
    }

    private class ViewHolder {
        LinearLayout llRow;
        TextView tvNum;
        TextView tvWord;
        TextView tvCounts;
        TextView tvPercent;
    }

}
