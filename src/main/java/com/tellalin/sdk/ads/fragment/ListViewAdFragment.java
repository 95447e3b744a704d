/*
 * Places an out-stream video ad player as one row of an existing ListView. bind stores the list,
 * the activity and the target row, and wrapAdapter then swaps the list's adapter for an inner
 * adapter. That adapter delegates to the original one, serves the shared playerLayout at
 * adPosition and shifts every later index back by one. onViewCreated starts playback only when the
 * ad row is on screen and the superclass also reports the player visible; otherwise it flags the
 * player as paused due to scroll. The orientation field is seeded in onAttach and lets a layout
 * listener resize the ad layout once per orientation change.
 */
package com.tellalin.sdk.ads.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.tellalin.sdk.player.InterstitialVideoView;
import com.tellalin.sdk.osvad.TellalinOutStreamAdPlayerLayout;

public class ListViewAdFragment extends OutStreamAdFragment {

    private int adPosition = 0;
    private Context context;
    private ListView listView;
    private int orientation;

    /**
     * Compares the stored orientation with the current one and stores the new value, so it returns
     * true once per change. Later layout passes in the same orientation return false.
     */
    private boolean isOrientationChanged() {
        if (orientation != context.getResources().getConfiguration().orientation) {
            orientation = context.getResources().getConfiguration().orientation;
            return true;
        }
        return false;
    }

    @Override
    public boolean isPlayerVisible() {
        // The ad row counts as visible when adPosition lies within the first and last visible
        // positions, inclusive, and the superclass check also passes. For example, first 3 and
        // last 7 accept adPosition 5.
        return adPosition >= listView.getFirstVisiblePosition() && adPosition <= listView.getLastVisiblePosition() && super.isPlayerVisible();
    }

    /**
     * bind must run before wrapAdapter and isPlayerVisible, since both dereference listView.
     */
    public void bind(ListView listView, Activity context, int adPosition) {
        this.context = context;
        this.adPosition = adPosition;
        this.listView = listView;
    }

    public void wrapAdapter() {
        // The cast throws ClassCastException when the list's adapter is not a BaseAdapter.
        BaseAdapter wrappedAdapter = (BaseAdapter) listView.getAdapter();
        AdInsertingAdapter adInsertingAdapter = new AdInsertingAdapter(wrappedAdapter);
        listView.setAdapter(adInsertingAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        orientation = context.getResources().getConfiguration().orientation;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The ad layout is full width, 300 px tall and centred, matching the 300 px height given
        // to the list row.
        RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300);
        adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        adLayout.setLayoutParams(adLayoutParams);
        // hasStarted keeps start from running twice. When the row is off screen, the player is
        // flagged as paused due to scroll instead of being started.
        if (isPlayerVisible() && !hasStarted) {
            hasStarted = true;
            ((InterstitialVideoView) adLayout.getTellalinVideoView()).start();
        } else {
            playerLayout.isPausedDuetoScroll = true;
        }
        playerLayout.setScrollListener();
    }

    // Wraps the list's own adapter and inserts the ad player row at adPosition.
    private class AdInsertingAdapter extends BaseAdapter {

        private final BaseAdapter delegate;

        AdInsertingAdapter(BaseAdapter delegate) {
            this.delegate = delegate;
        }

        // The list hears of changes to the app's own adapter, as the rows shift with its data.
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            delegate.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            delegate.unregisterDataSetObserver(observer);
        }

        @Override
        public int getViewTypeCount() {
            // The ad row gets one extra view type whose number equals the delegate's type count.
            // This places it after the delegate's types 0 to count-1.
            return delegate.getViewTypeCount() + 1;
        }

        // The ad row has a type of its own; every other row keeps the type its own adapter gives it.
        @Override
        public int getItemViewType(int i) {
            if (i == adPosition) {
                return delegate.getViewTypeCount();
            }
            // Positions after the ad row map back by one. With adPosition 2, row 3 reads delegate
            // item 2, while rows 0 and 1 map unchanged.
            return delegate.getItemViewType(i > adPosition ? i - 1 : i);
        }

        @Override
        public int getCount() {
            int size;
            // No ad row is counted when adPosition is past the end of the data. With 4 items,
            // adPosition 5 gives 4 rows, and adPosition 4 gives 5 rows with the ad last.
            if (adPosition > delegate.getCount()) {
                size = delegate.getCount();
            } else {
                size = delegate.getCount() + 1;
            }
            return size;
        }

        @Override
        public Object getItem(int i) {
            Object item;
            if (i == adPosition) {
                // The ad row's item is the boxed Integer -1, not a delegate item.
                item = -1;
            } else {
                if (i > adPosition) {
                    i--;
                }
                item = delegate.getItem(i);
            }
            return item;
        }

        @Override
        public long getItemId(int i) {
            long id;
            if (i > adPosition) {
                i--;
                id = delegate.getItemId(i);
            } else if (i == adPosition) {
                // The ad row uses its own position as its id.
                id = i;
            } else {
                id = delegate.getItemId(i);
            }
            return id;
        }

        @Override
        public View getView(int i, View rowView, ViewGroup viewGroup) {
            View view;
            if (i == adPosition) {
                // The player layout is created on the first bind of the ad row and then reused for
                // every later bind.
                if (playerLayout == null) {
                    playerLayout = new TellalinOutStreamAdPlayerLayout(context, ListViewAdFragment.this);

                    // This listener fires on every global layout pass, but isOrientationChanged
                    // lets it act only once per change.
                    playerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            if (isOrientationChanged()) {
                                RelativeLayout.LayoutParams adLayoutParams;
                                // Landscape and portrait get the same 300 px centred params. Any
                                // other orientation, or a null adLayout, returns without resizing,
                                // yet the new orientation is already stored.
                                int orient = context.getResources().getConfiguration().orientation;
                                if (orient == Configuration.ORIENTATION_LANDSCAPE) {
                                    if (adLayout == null) {
                                        return;
                                    }
                                    adLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300);
                                } else if (orient == Configuration.ORIENTATION_PORTRAIT) {
                                    if (adLayout == null) {
                                        return;
                                    }
                                    adLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300);
                                } else {
                                    return;
                                }
                                adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                adLayout.setLayoutParams(adLayoutParams);
                            }
                        }
                    });
                    // AbsListView.LayoutParams are used because this view is a direct child of the
                    // ListView.
                    AbsListView.LayoutParams listParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300);
                    playerLayout.setLayoutParams(listParams);
                    playerLayout.setId(1012);
                }

                // Arguments are reloaded on each bind of the ad row, but only while a controller
                // exists and getOsPlayState returns 1.
                if (playerLayout != null && controller != null && getOsPlayState() == 1) {
                    loadArguments();
                }
                view = playerLayout;
            } else {
                if (i > adPosition) {
                    i--;
                }
                // A recycled ad player view is never passed to the app's adapter as convertView.
                // It gets null instead, so it builds a fresh row.
                if (rowView instanceof TellalinOutStreamAdPlayerLayout) {
                    view = delegate.getView(i, null, viewGroup);
                } else {
                    view = delegate.getView(i, rowView, viewGroup);
                }
            }
            return view;
        }

    }

}
