/*
 * Holder for a list footer that shows either a loading progress bar or a no-more tip, switched by
 * setHaveMore.
 */
package cn.valsania.android.pet.helper;

import android.view.View;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsania.android.pet.R;

public class FootViewHolder extends RecyclerView.ViewHolder {

    ContentLoadingProgressBar contentLoadingProgressBar;
    private TextView nomoreTipsTxt;

    /**
     * The item layout must contain pb_progress and footer_nomore_tips; otherwise findViewById
     * returns null and setHaveMore fails.
     */
    public FootViewHolder(View itemView) {
        super(itemView);
        contentLoadingProgressBar = itemView.findViewById(R.id.pb_progress);
        nomoreTipsTxt = itemView.findViewById(R.id.footer_nomore_tips);
    }

    /**
     * Exactly one of the two views is shown; the hidden one is GONE, so it takes no space.
     */
    public void setHaveMore(boolean isHaveMore) {
        if (isHaveMore) {
            contentLoadingProgressBar.setVisibility(View.VISIBLE);
            nomoreTipsTxt.setVisibility(View.GONE);
        } else {
            contentLoadingProgressBar.setVisibility(View.GONE);
            nomoreTipsTxt.setVisibility(View.VISIBLE);
        }
    }
}
