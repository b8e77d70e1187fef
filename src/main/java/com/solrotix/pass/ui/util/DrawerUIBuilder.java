package com.solrotix.pass.ui.util;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.solrotix.pass.R;
import com.solrotix.pass.model.DrawerItem;
import com.solrotix.pass.model.Page;
import com.solrotix.pass.ui.adapters.DrawerListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility that handles setting up the navigation drawer.
 */
public class DrawerUIBuilder {

    /**
     * Set in setupNavDrawer before setupListView, which uses it for inflation and the adapter.
     */
    private FragmentActivity mActivity;
    private String mHomeItemName;
    private String mHomeItemIcon;

    /**
     * Sets up the Drawer layout and content.
     *
     * @param activity The Activity for which the NavigationDrawer belongs.
     * @param contentView The content View.
     * @param drawerData The Bucket that represents the navigation drawer content.
     * @return The NavigationDrawer with all views setup.
     */
    public NavigationDrawer setupNavDrawer(FragmentActivity activity,
            View contentView, Page.PageItem.Bucket drawerData) {

        final DrawerLayout drawerLayout = (DrawerLayout) contentView.findViewById(R.id
                .drawer_layout);

        mActivity = activity;
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(activity,
                drawerLayout, R.string.drawer_open,
                R.string.drawer_close) {

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            public void onDrawerClosed(View view) {
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            public void onDrawerOpened(View drawerView) {
            }
        };
        // Syncs the toggle indicator with the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();

        mHomeItemName = activity.getResources().getString(R.string.home_nav_item_name);
        mHomeItemIcon = activity.getResources().getString(R.string.home_navigation_icon_id_dark);

        // Set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerListener(actionBarDrawerToggle);

        // Runs after mHomeItemName and mHomeItemIcon are set, because getDrawerItems reads them.
        setupListView(drawerLayout, drawerData);

        return new NavigationDrawer(drawerLayout, actionBarDrawerToggle);
    }

    /**
     * Sets up the ListView for the drawer
     *
     * @param drawerLayout The DrawerLayout to which the ListView will be added.
     * @param drawerData   The Bucket representing the drawer data.
     */
    private void setupListView(DrawerLayout drawerLayout, Page.PageItem.Bucket drawerData) {
        final ListView listView = (ListView) drawerLayout.findViewById(R.id.list_drawer);
        // The footer is added only once, so repeated setup on the same ListView does not stack
        // footers.
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(View.inflate(mActivity, R.layout.navigation_footer, null));
        }
        // Cancel touches that are released beyond the list's width
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                boolean result = false;

                // we need to handle the touch event when it happened on listview's margin
                if (event.getAction() == MotionEvent.ACTION_UP &&
                        event.getX() > view.getWidth()) {

                    // send a cancel event to cancel listview's event
                    view.dispatchTouchEvent(MotionEvent.obtain(
                            SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_CANCEL,
                            0, 0, 0));
                    // Consuming the release keeps the list from acting on it as a normal click.
                    result = true;
                }
                return result;
            }
        });
        List<DrawerItem> drawerItems = getDrawerItems(drawerData);

        DrawerListAdapter adapter = new DrawerListAdapter(mActivity, drawerItems);
        listView.setAdapter(adapter);
        // Highlight the selected item
        listView.setItemChecked(0, true);
    }

    /**
     * Parses and returns a list of DrawerItems from the drawerData Bucket.
     *
     * @param drawerData The Bucket containing all data
     * @return List of DrawerItems for the ListView.
     */
    private List<DrawerItem> getDrawerItems(Page.PageItem.Bucket drawerData) {
        List<DrawerItem> dataList = new ArrayList<DrawerItem>();
        // The home item is always first, followed by the bucket's content references in order.
        // Example: 4 references give 5 items.
        dataList.add(new DrawerItem(mHomeItemName, mHomeItemIcon));
        for (Page.PageItem.Bucket.ContentReference navItem : drawerData.getContentReferences()) {
            dataList.add(new DrawerItem(navItem.getName(), navItem.getIcon()));
        }

        return dataList;
    }

    /**
     * Utility class to hold a DrawerLayout and ActionBarDrawerToggle
     *
     */
    public static class NavigationDrawer {
        /**
         * Plain holder returned by setupNavDrawer so callers can reach both the layout and its
         * toggle.
         */
        public DrawerLayout drawerLayout;
        public ActionBarDrawerToggle actionBarDrawerToggle;
        public NavigationDrawer(DrawerLayout drawerLayout, ActionBarDrawerToggle actionBarDrawerToggle) {
            this.drawerLayout = drawerLayout;
            this.actionBarDrawerToggle = actionBarDrawerToggle;
        }
    }
}
