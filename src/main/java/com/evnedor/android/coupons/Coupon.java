/*
 * Represents one downloaded coupon and its unlock cycle, which is driven by the total circles
 * score held in the application's cache layer. A coupon is unlocked once that score reaches the
 * needed points, which grow with every past expiry. It is locked again when its valid hours pass
 * without activation, and each change of unlock time or expiry count is written straight back to
 * the cache layer. Coupon images are read from local files when present, otherwise shown from
 * their network path while a background download stores them under per-campaign file names.
 */
package com.evnedor.android.coupons;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.inner.GetPicture;
import com.evnedor.android.preferences.SettingsManager;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;

public class Coupon
{
    public String type;
    public String vendor;
    public BaseCouponParameters parameters;
    
    /**
     * Zero means locked; otherwise the millisecond time of the last unlock.
     */
    public volatile long unlockedTime;
    public volatile int pointsToUnlock;
    public int priority;
    public volatile int activated;
    public int couponForCouponCampaignId;
    public volatile int internalId;
    public volatile int expiredTimes;

    /**
     * For example, unlockedTime 1,000,000 and validTime 24 give 1,000,000 + 86,400,000 =
     * 87,400,000; the 60L makes the product long, so large hour counts do not overflow int.
     */
    public long getInvalidationTime()
    {
        // validTime is given in hours
        return unlockedTime + parameters.validTime * 60L * 60 * 1000;
    }

    public long getRemainingTime()
    {
        return getInvalidationTime() - System.currentTimeMillis();
    }

    public boolean isInvalid()
    {
        return System.currentTimeMillis() > getInvalidationTime();
    }
    
    /**
     * A coupon without expiresAt never expires; otherwise the date string is converted by
     * Assistant helpers and compared with now.
     */
    public boolean isExpired()
    {
    	if (parameters.expiresAt == null)
    		return false;
    	// Starts as true so that a date that fails to parse makes the coupon count as expired.
    	boolean expired = true;
    	try
		{
			expired = System.currentTimeMillis() > Assistant.getTimestampFromInt(Assistant.getIntFromDate(parameters.expiresAt));
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
    	return expired;
    }

    /**
     * Picks the coupons that updateCouponState would unlock next, meaning not activated, not yet
     * unlocked and with enough points; it changes no state itself.
     */
    public static ArrayList<Coupon> getJustUnlockedCoupons(Context context)
    {
        ArrayList<Coupon> couponsToReturn = new ArrayList<Coupon>();
        ArrayList<Coupon> coupons = EvneDorApplication.getCacheLayer().getCoupons();
        for (Coupon coupon : coupons)
        {
            if (coupon.activated == 0 && coupon.unlockedTime == 0)
            {
                if (coupon.getNeededPoints(context) <= coupon.getScoredPoints())
                {
                    couponsToReturn.add(coupon);
                }
            }
        }
        return couponsToReturn;
    }

    /**
     * Returns true only when the coupon is unlocked here; relocking an unactivated coupon whose
     * valid time has passed returns false, and an activated coupon is never changed.
     */
    public boolean updateCouponState(Context context)
    {
        boolean updated = false;

        if (getScoredPoints() >= getNeededPoints(context) && unlockedTime == 0
            && activated == 0)
        {
            unlock();
            updated = true;
        }
        else if (unlockedTime != 0 && isInvalid() && activated == 0)
        {
            lock();
        }

        return updated;
    }

    public void unlock()
    {
        unlockedTime = System.currentTimeMillis();
        EvneDorApplication.getCacheLayer().setCouponUnlockedTime(couponForCouponCampaignId, unlockedTime);
    }

    /**
     * Each lock counts as one more expiry, which raises getNeededPoints for the next unlock; both
     * values are saved to the cache layer.
     */
    public void lock()
    {
        unlockedTime = 0;
        expiredTimes++;
        EvneDorApplication.getCacheLayer().setCouponUnlockedTime(couponForCouponCampaignId, unlockedTime);
        EvneDorApplication.getCacheLayer().setCouponExpiredTimes(couponForCouponCampaignId, expiredTimes);
    }

    /**
     * Each past expiry adds three steps of points; for example, pointsToUnlock 100, 10 points per
     * step and 2 expiries give 100 + 2 × 30 = 160.
     */
    public int getNeededPoints(Context context)
    {
        int pointsPerStep = SettingsManager.getCouponPointsPerStep(context);
        int neededPoints = pointsToUnlock;

        if (expiredTimes != 0)
        {
            neededPoints += expiredTimes * (3 * pointsPerStep);
        }

        return neededPoints;
    }

    public int getScoredPoints()
    {
        return EvneDorApplication.getCacheLayer().getCirclesTotalScore();
    }

    public void loadFrontImage(ImageView imageView)
    {
        loadCouponImage(imageView, getFrontImageFilename(), parameters.frontImage);
    }

    public void loadBackImage(ImageView imageView)
    {
        loadCouponImage(imageView, getBackImageFilename(), parameters.backImage);
    }

    public void loadIconImage(ImageView imageView)
    {
        loadCouponImage(imageView, getIconFilename(), parameters.icon);
    }

    /**
     * When the local file is missing, the download to that file and the network load into the view
     * both run, so later calls can use the stored copy.
     */
    private void loadCouponImage(ImageView imageView, String filename, String networkPath)
    {
        File photoFile = new File(Assistant.getFullImagePath(filename));
        if (photoFile.exists())
        {
            Picasso.with(imageView.getContext())
                .load(photoFile)
                .into(imageView);
        }
        else
        {
            GetPicture getPicture = new GetPicture(networkPath, filename);
            getPicture.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Picasso.with(imageView.getContext()).load(networkPath).into(imageView);
        }
    }

    /**
     * Names are keyed only by campaign id, so coupons of the same campaign share their image
     * files.
     */
    public String getFrontImageFilename()
    {
        return couponForCouponCampaignId + "_front.jpg";
    }

    public String getBackImageFilename()
    {
        return couponForCouponCampaignId + "_back.jpg";
    }

    public String getIconFilename()
    {
        return couponForCouponCampaignId + "_icon.jpg";
    }


    /**
     * Equality depends only on the campaign id, and so does the hash code.
     */
    @Override
    public boolean equals(Object o)
    {
        // Uses the same campaign id test that the existing comment above describes, so two coupons
        // of one campaign are equal.
        return o instanceof Coupon && ((Coupon)o).couponForCouponCampaignId == couponForCouponCampaignId;
    }

    @Override
    public int hashCode()
    {
        return couponForCouponCampaignId;
    }

    /**
     * Images are fetched only when the network is available; otherwise loadCouponImage downloads
     * them the first time they are shown.
     */
    public void save(Context context)
    {
        EvneDorApplication.getCacheLayer().createCoupon(this, context);
        Analytics.event("Coupon downloaded", context);
        if (Assistant.isNetworkAvailable(context))
        {
            GetPicture getPicture = new GetPicture(parameters.frontImage, getFrontImageFilename());
            getPicture.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            GetPicture getBackPicture = new GetPicture(parameters.backImage, getBackImageFilename());
            getBackPicture.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            GetPicture getIconPicture = new GetPicture(parameters.icon, getIconFilename());
            getIconPicture.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    
    /**
     * Writes only the parameters, as JSON, under the campaign id; the other fields are not
     * touched.
     */
    public void saveParameters()
    {
    	EvneDorApplication.getCacheLayer().setCouponParameters(couponForCouponCampaignId, new Gson().toJson(parameters));
    }
}
