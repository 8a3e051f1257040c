/*
 * Handles the failure callback for one ad row of ListItemViewHolder. It clears the shared adLoaded
 * flag and destroys any ad the row still holds. It then hides the ad view and shows the fallback
 * layout in its place.
 */
package app.stickerpack.list;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import e.c.b.a.a.b_2;
import e.c.b.a.f.a.d3;

public class AdFailedListener extends b_2 {

    public final ListItemViewHolder holder;

    public AdFailedListener(ListItemViewHolder holder) {
        super();
        this.holder = holder;
    }

    @Override
    public void a(int p0) {
        ListItemViewHolder.adLoaded = 0;
        if (holder.nativeAd != null) {
            d3 failedAd = (d3) holder.nativeAd;
            try {
                failedAd.a.destroy();
            } catch (RemoteException e) {
                // A failed destroy is only logged, so the layout swap below still runs.
                Log.e("Ads", "", e);
            }
        }
        holder.adView.setVisibility(View.GONE);
        holder.noAdLayout.setVisibility(View.VISIBLE);

    }
}
