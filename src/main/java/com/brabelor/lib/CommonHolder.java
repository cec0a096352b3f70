package com.brabelor.lib;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Holder of a row that binds nothing of its own (the completed-list header). */
public class CommonHolder extends RecyclerView.ViewHolder {
    public CommonHolder(View itemView) {
        super(itemView);
    }
}
