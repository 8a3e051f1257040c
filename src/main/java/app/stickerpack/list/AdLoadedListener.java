/*
 * Receives a new ad for one ad row (ListItemViewHolder registers it wrapped in m3). It destroys
 * the row's earlier ad and stores the new one. It then looks up the row's ad views again from
 * rootView and fills them through populateNativeAdView. Finally it places the ad view inside the
 * card and sets the shared adLoaded flag to 1.
 */
package app.stickerpack.list;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.minovan.whatsp.personal.sticker.maker.R;

import e.c.b.a.f.a.d3;

public class AdLoadedListener implements e.c.b.a.a.n.j.b_2 {

    public final ListItemViewHolder holder;

    public AdLoadedListener(ListItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void a(e.c.b.a.a.n.j nativeAd) {
        // destroy the previously shown ad before replacing it
        if (this.holder.nativeAd != null) {
            d3 previousAd = (d3) this.holder.nativeAd;
            try {
                previousAd.a.destroy();
            } catch (RemoteException e) {
                Log.e("Ads", "", e);
            }
        }
        this.holder.nativeAd = nativeAd;

        this.holder.adCardView = (CardView) this.holder.rootView.findViewById(R.id.ad_card_view);
        this.holder.adView = (UnifiedNativeAdView) this.holder.rootView.findViewById(R.id.ad_view);
        this.holder.noAdLayout = (RelativeLayout) this.holder.rootView.findViewById(R.id.relativelay);

        this.holder.populateNativeAdView(nativeAd, this.holder.adView);

        this.holder.adCardView.setVisibility(View.VISIBLE);
        // addView throws if the child still has a parent; clearing the card first detaches adView
        // when it already sits there, as after an earlier load.
        this.holder.adCardView.removeAllViews();

        if (this.holder.adView != null) {
            // With 1 here, StickerPackListAdapter.getItemCount reports two rows even when there
            // are no packs.
            ListItemViewHolder.adLoaded = 1;
            this.holder.adCardView.addView(this.holder.adView);
            this.holder.adView.setVisibility(View.VISIBLE);
        } else {
            this.holder.noAdLayout.setVisibility(View.VISIBLE);
            this.holder.adView.setVisibility(View.INVISIBLE);
            ListItemViewHolder.adLoaded = 0;
        }

    }
}
