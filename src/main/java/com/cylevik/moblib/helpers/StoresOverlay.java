/*
 * Holds map markers for an ItemizedOverlay, all drawn with one drawable anchored at its bottom
 * centre. Taps are forwarded by item index to an optional MapTapListener.
 */
package com.cylevik.moblib.helpers;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class StoresOverlay extends ItemizedOverlay
{
    private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
    private MapTapListener listener;

    public StoresOverlay(Drawable drawable)
    {
        super(boundCenterBottom(drawable));
    }

    public StoresOverlay(Drawable drawable, MapTapListener listener)
    {
        super(boundCenterBottom(drawable));
        this.listener = listener;
    }

    @Override
    protected OverlayItem createItem(int i)
    {
        return mOverlays.get(i);
    }

    @Override
    public int size()
    {
        return mOverlays.size();
    }

    public void addOverlay(OverlayItem overlay)
    {
        mOverlays.add(overlay);
        // populate makes the overlay read size and createItem again; without it a newly added item
        // would not be drawn or tappable.
        populate();
    }

    @Override
    protected boolean onTap(int pos)
    {
        // Without a listener the tap is reported as unhandled.
        if (listener != null)
        {
            listener.handleTap(pos);
            return true;
        }
        return false;
    }
}
