/*
 * Decides whether a banner ad is shown and sets it up. Each init method reads the stored User
 * through DBHandler, hides the ad when Purchased is 1, shows it otherwise, and does nothing when
 * no user row exists. init drives an AdMob AdView, initAmazonAd loads an Amazon AdLayout, and
 * initAmazonBanner builds a clickable image banner that opens a store page. The helper holds no
 * state, so callers create a new instance for each call.
 */
package de.fenbeza.aktibmi.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.fenbeza.aktibmi.R;
import de.fenbeza.aktibmi.classes.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdHelper {
    /**
     * AdMob path; when no user row exists, the container keeps whatever visibility the layout gave
     * it.
     */
    public void init(Context context, LinearLayout adsContainer, AdView adView) {
        // Ads
        DBHandler dbHandler = new DBHandler(context, null, null, 1);
        User u = dbHandler.getUser();

        if (u != null) {
                if (u.Purchased == 1) {
                // Purchased users get the AdView removed from its container; the container itself
                // keeps its visibility.
                hideAd(adsContainer, adView);
            } else {
                loadAd(adView, adsContainer);
        }
    }
}

/**
 * Image banner path; it uses the same purchase rule as init, but hides by collapsing the
 * container.
 */
public void initAmazonBanner(Context context, LinearLayout adsContainer, Activity activity) {
    // Ads
    DBHandler dbHandler = new DBHandler(context, null, null, 1);
    User u = dbHandler.getUser();

    if (u != null) {
            if (u.Purchased == 1) {
            hideAmazonBanner(adsContainer);
        } else {
            showAmazonBanner(context, adsContainer, activity);
        }
    }
}

/**
 * Amazon network ad path; the container is collapsed for purchased users, and otherwise made
 * visible while the AdLayout is asked to load.
 */
public void initAmazonAd(Context context, AdLayout adLayout, LinearLayout adsContainer) {
    // Ads
    DBHandler dbHandler = new DBHandler(context, null, null, 1);
    User u = dbHandler.getUser();

    if (u != null) {
            if (u.Purchased == 1) {
            adsContainer.setVisibility(View.GONE);
        } else {
            adsContainer.setVisibility(View.VISIBLE);
            adLayout.loadAd();
        }
    }
}

public void hideAd(LinearLayout adsContainer, AdView adView) {
    adsContainer.removeView(adView);
}

public void loadAd(AdView adView, LinearLayout adsContainer) {
    adsContainer.setVisibility(View.VISIBLE);
    AdRequest adRequest =
            new AdRequest.Builder()
                    .build();

    // Only the AdView and its direct children are made non-focusable; deeper descendants keep
    // their focus setting.
    for (int i = 0; i < adView.getChildCount(); i++) {
        adView.getChildAt(i).setFocusable(false);
    }

    adView.setFocusable(false);

    // The ad is requested with a default AdRequest.
    adView.loadAd(adRequest);
}

public void hideAmazonBanner(LinearLayout adsContainer) {
    adsContainer.setVisibility(View.GONE);
}


public void showAmazonBanner(Context context, LinearLayout adsContainer, Activity activity) {
    adsContainer.setVisibility(View.VISIBLE);

    String tag = "YOUR_ASSOCIATE_TAG_DE";
    String language = context.getResources().getConfiguration().locale.getLanguage();
    String country = context.getResources().getConfiguration().locale.getCountry();

    List<AmazonBanner> banners = new ArrayList<AmazonBanner>();

    // The locale test uses substrings: a country containing "US" together with a language
    // containing "en" gets the English banners and the US tag. Every other locale, including
    // English outside the US, gets the German set with the default tag.
    if (country.indexOf("US") > -1 && language.indexOf("en") > -1) {
        tag = "YOUR_ASSOCIATE_TAG_US";

        AmazonBanner ab = new AmazonBanner();
        ab.Image = context.getResources().getDrawable(R.drawable.amazon_banner_sparangebote_englisch);
        ab.Link = "http://www.amazon.com/gp/goldbox?ie=UTF8&ref_=nav_cs_gb&tag=" + tag;
        banners.add(ab);

        AmazonBanner ab1 = new AmazonBanner();
        ab1.Image = context.getResources().getDrawable(R.drawable.amazon_geschenkideen_englisch);
        ab1.Link = "http://www.amazon.com/gp/goldbox?ie=UTF8&ref_=nav_cs_gb&tag=" + tag;
        banners.add(ab1);

    } else {
        AmazonBanner ab = new AmazonBanner();
        ab.Image = context.getResources().getDrawable(R.drawable.amazon_banner_sparangebote_deutsch);
        ab.Link = "http://www.amazon.de/gp/aw/gb?tag=" + tag;
        banners.add(ab);

        AmazonBanner ab1 = new AmazonBanner();
        ab1.Image = context.getResources().getDrawable(R.drawable.amazon_geschenkideen_deutsch);
        ab1.Link = "http://www.amazon.de/geschenke-aller-kategorien/b/ref=sv_gb_8?ie=UTF8&node=2481476031&tag=" + tag;
        banners.add(ab1);
    }

    // Pick one of the banners at random
    Random rand = new Random();
    // Picks an index from 0 to size-1; with two banners, max is 1 and nextInt(2) returns 0 or 1
    // with equal chance.
    int max = banners.size() - 1;
    int min = 0;
    int randomNum = rand.nextInt((max - min) + 1) + min;

    final AmazonBanner banner = banners.get(randomNum);

    ImageView image = new ImageView(context);
    image.setAdjustViewBounds(true);
    image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    image.setImageDrawable(banner.Image);

    // A new ImageView is added on each call, so calling this twice on one container shows two
    // banners.
    adsContainer.addView(image);

    image.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap opens the chosen banner's link through ACTION_VIEW, started from the activity
            // that was passed in.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.Link));
            activity.startActivity(browserIntent);
        }
    });
}

    // Amazon banner image with its link
    class AmazonBanner
    {
        /**
         * The drawable shown in the banner, paired with the link opened on tap.
         */
        Drawable Image;
        String Link;
    }

}
