/*
 * Row holder for the pack list, built in one of two forms chosen by viewType: 1 makes an ad row,
 * and anything else makes a pack row. An ad row hands itself to AdLoadedListener and
 * AdFailedListener in the constructor. Those callbacks later write nativeAd, the ad views and the
 * static adLoaded flag, which StickerPackListAdapter reads for its row count. A pack row only
 * looks up the views that the adapter fills during binding. populateNativeAdView copies a loaded
 * ad's fields into the ad view's children.
 */
package app.stickerpack.list;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.minovan.whatsp.personal.sticker.maker.R;
import com.minovan.whatsp.personal.sticker.maker.app2.StickerPackListActivity2;

import e.c.b.a.a.c_2;
import e.c.b.a.a.d_2;
import e.c.b.a.f.a.d3;
import e.c.b.a.f.a.g9;
import e.c.b.a.f.a.m3;
import e.c.b.a.f.a.n12;
import e.c.b.a.f.a.r02;
import e.c.b.a.f.a.u12;

import java.util.Objects;

public class ListItemViewHolder extends RecyclerView.ViewHolder {
    public UnifiedNativeAdView adView;
    public CardView adCardView;
    public View rootView;
    public LinearLayout imagesContainer;

    public TextView titleView;
    public TextView publisherView;
    public TextView fileSizeView;
    public ImageView addButton;
    public ImageView addIcon;
    public TextView addedLabel;

    /**
     * The ad currently shown; the listeners destroy it before replacing it. It is null until the
     * first one arrives.
     */
    public e.c.b.a.a.n.j nativeAd;
    /**
     * Always 1 for ad rows and 0 for pack rows, whatever other value was passed in; pack fields
     * stay null in ad rows and ad fields in pack rows.
     */
    public int viewType;
    public RelativeLayout noAdLayout;

    /*0 not loaded or failed
    1 loaded successfully*/
    public static int adLoaded = 0;

    /**
     * Instance field initializers run before the constructor body, so context already holds the
     * activity's static value when the ad branch reads it.
     */
    public Context context = StickerPackListActivity2.contextOfApplication;

    public ListItemViewHolder(View itemView, int viewType) {
        super(itemView);
        this.rootView = itemView;
        if (viewType == 1) {
            String adKey = context.getResources().getString(R.string.native_ad);
            Objects.requireNonNull(context, "context cannot be null");
            u12 loaderBuilder = n12.j.b.a(context, adKey, new g9());
            // Each step catches RemoteException and only logs it, so a failure in one step does
            // not stop the next or the row's construction.
            try {
                loaderBuilder.a(new m3(new AdLoadedListener(this)));
            } catch (RemoteException e) {
                Log.w("Ads", "Failed to add google native ad listener", e);
            }
            try {
                loaderBuilder.a(new r02(new AdFailedListener(this)));
            } catch (RemoteException e) {
                Log.w("Ads", "Failed to set AdListener.", e);
            }

            c_2 adLoader = null;
            try {
                adLoader = new c_2(context, loaderBuilder.r0());
            } catch (RemoteException e) {
                Log.e("Ads", "Failed to build AdLoader.", e);
            }
            // Without a loader no ad is requested; the row keeps its layout.
            if (adLoader != null) {
                adLoader.a(new d_2.a_2().a());
            }

            // The failure callback uses these too, and it may come before any ad has loaded.
            adCardView = itemView.findViewById(R.id.ad_card_view);
            adView = itemView.findViewById(R.id.ad_view);
            noAdLayout = itemView.findViewById(R.id.relativelay);

            this.viewType = 1;

        } else {
            titleView = itemView.findViewById(R.id.sticker_pack_title);
            addedLabel = itemView.findViewById(R.id.add_image_on_list);
            publisherView = itemView.findViewById(R.id.sticker_pack_publisher);
            fileSizeView = itemView.findViewById(R.id.sticker_pack_filesize);
            addButton = itemView.findViewById(R.id.add_button_on_list);
            addIcon = itemView.findViewById(R.id.plusbtn);
            imagesContainer = itemView.findViewById(R.id.sticker_packs_list_item_image_list);
            this.viewType = 0;

        }
    }

    /**
     * Registers each asset child of adView with it, then fills each one from nativeAd. A null
     * asset makes its view INVISIBLE, which keeps its space, except the icon, which becomes GONE
     * and frees its space. The layout must hold a MediaView, TextViews, a Button for the call to
     * action, an ImageView for the icon and a RatingBar for stars, or the casts throw
     * ClassCastException.
     */
    public final void populateNativeAdView(e.c.b.a.a.n.j nativeAd, UnifiedNativeAdView adView) {

        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.d());

        if (nativeAd.b() == null) {
            // Visibility is set in both branches because the same adView is filled again for each
            // later ad, which may have different assets.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.b());
        }
        if (nativeAd.c() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.c());
        }

        if (((d3) nativeAd).c == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {

            ((ImageView) adView.getIconView()).setImageDrawable(((d3) nativeAd).c.b_4);
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.e() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.e());
        }
        if (nativeAd.g() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.g());
        }

        if (nativeAd.f() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.f().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.a() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.a());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
        nativeAd.h();
    }
}
