/*
 * Drives the three-tab bottom bar, Home, Programs and More. The constructor takes the bar's
 * container view from the activity. It passes route a callback that reads route's b() as a Screen
 * and repaints the buttons through updateSelection. attach creates the presenter, hands it to the
 * fragment and swaps any earlier nav-bar fragment for the new one. When the fragment's view
 * exists, bindViews finds the buttons and paints the current route. selectScreen navigates to a
 * new tab and then passes the tab to route.a.
 */
package com.dornevia.falcon.home.navbar;

import android.a.g;
import android.a.h;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.dornevia.falcon.BaseActivity;
import com.dornevia.falcon.R;
import com.dornevia.falcon.navigation.ScreenNavigator;
import com.dornevia.falcon.ui.MenuIcons;

public class NavBarPresenter {


    /**
     * Starts at Home, so bindViews highlights Home until selectScreen passes a different screen to
     * route.a.
     */
    public h<ScreenNavigator.Screen> route = new h<>(ScreenNavigator.Screen.Home);
    protected BaseActivity activity;
    protected View rootView;
    private Button favoriteButton;
    private Button homeButton;
    private Button moreButton;
    private ScreenNavigator navigator;


    public NavBarPresenter(BaseActivity activity, int containerId, NavBarFragment fragment) {
        this.activity = activity;
        // The container is looked up once, here, so it must already exist in the activity's layout
        // when the presenter is built.
        rootView = activity.findViewById(containerId);
        route.a(new g.a() {
            @Override
            public void a(g observable, int i) {
                ScreenNavigator.Screen screen = (ScreenNavigator.Screen) ((h) observable).b();
                updateSelection(screen);
            }
        });

        navigator = ScreenNavigator.getInstance();
    }

    /**
     * Each case gives exactly one of the three buttons the selected icon and colour and gives the
     * other two the unselected ones; any other Screen value leaves the buttons unchanged. The
     * buttons must already be bound by bindViews, since only rootView is null-checked.
     */
    private void updateSelection(ScreenNavigator.Screen screen) {
        if (rootView == null) {
            return;
        }
        switch (screen) {
            case Home:
                homeButton.setCompoundDrawablesWithIntrinsicBounds(null, MenuIcons.getSelectedMenuIcon(rootView.getContext().getApplicationContext(), R.drawable.ic_menu_icon_home), null, null);
                favoriteButton.setCompoundDrawablesWithIntrinsicBounds(null, MenuIcons.getUnselectedMenuIcon(rootView.getContext().getApplicationContext(), R.drawable.ic_menu_icon_favorite), null, null);
                moreButton.setCompoundDrawablesWithIntrinsicBounds(null, MenuIcons.getUnselectedMenuIcon(rootView.getContext().getApplicationContext(), R.drawable.ic_menu_icon_more), null, null);

                homeButton.setTextColor(rootView.getResources().getColor(R.color.home_screen_ic_menu_selected, null));
                favoriteButton.setTextColor(rootView.getResources().getColor(R.color.home_screen_ic_menu_normal, null));
                moreButton.setTextColor(rootView.getResources().getColor(R.color.home_screen_ic_menu_normal, null));
                break;
            // Programs highlights the favorite button.
            case Programs:
                homeButton.setCompoundDrawablesWithIntrinsicBounds(null, MenuIcons.getUnselectedMenuIcon(rootView.getContext().getApplicationContext(), R.drawable.ic_menu_icon_home), null, null);
                favoriteButton.setCompoundDrawablesWithIntrinsicBounds(null, MenuIcons.getSelectedMenuIcon(rootView.getContext().getApplicationContext(), R.drawable.ic_menu_icon_favorite), null, null);
                moreButton.setCompoundDrawablesWithIntrinsicBounds(null, MenuIcons.getUnselectedMenuIcon(rootView.getContext().getApplicationContext(), R.drawable.ic_menu_icon_more), null, null);

                homeButton.setTextColor(rootView.getResources().getColor(R.color.home_screen_ic_menu_normal, null));
                favoriteButton.setTextColor(rootView.getResources().getColor(R.color.home_screen_ic_menu_selected, null));
                moreButton.setTextColor(rootView.getResources().getColor(R.color.home_screen_ic_menu_normal, null));
                break;
            case More:
                homeButton.setCompoundDrawablesWithIntrinsicBounds(null, MenuIcons.getUnselectedMenuIcon(rootView.getContext().getApplicationContext(), R.drawable.ic_menu_icon_home), null, null);
                favoriteButton.setCompoundDrawablesWithIntrinsicBounds(null, MenuIcons.getUnselectedMenuIcon(rootView.getContext().getApplicationContext(), R.drawable.ic_menu_icon_favorite), null, null);
                moreButton.setCompoundDrawablesWithIntrinsicBounds(null, MenuIcons.getSelectedMenuIcon(rootView.getContext().getApplicationContext(), R.drawable.ic_menu_icon_more), null, null);

                homeButton.setTextColor(rootView.getResources().getColor(R.color.home_screen_ic_menu_normal, null));
                favoriteButton.setTextColor(rootView.getResources().getColor(R.color.home_screen_ic_menu_normal, null));
                moreButton.setTextColor(rootView.getResources().getColor(R.color.home_screen_ic_menu_selected, null));
                break;
        }
    }


    /**
     * Any fragment already tagged navbar_vm_fragment is removed in its own transaction before the
     * new one is added under that tag, so at most one nav bar from here is attached. Both commits
     * allow state loss.
     */
    public static void attach(BaseActivity activity, int containerId, NavBarFragment fragment) {
        NavBarPresenter navbarPresenter = new NavBarPresenter(activity, containerId, fragment);
        fragment.setPresenter(navbarPresenter);
        Fragment old = activity.getSupportFragmentManager().findFragmentByTag("navbar_vm_fragment");
        if (old != null) {
            activity.getSupportFragmentManager().beginTransaction().remove(old).commitAllowingStateLoss();
        }
        activity.getSupportFragmentManager().beginTransaction().add(R.id.navbar_placeholder, fragment, "navbar_vm_fragment").commitAllowingStateLoss();

    }

    /**
     * The buttons are found under the activity container kept in rootView, not under the
     * fragment's own view. The closing updateSelection call paints whatever route already holds,
     * so the highlight is correct before any tab change.
     */
    public void bindViews(){
        favoriteButton = (Button)rootView.findViewById(R.id.btn_favorite);
        homeButton = (Button)rootView.findViewById(R.id.btn_home);
        moreButton = (Button)rootView.findViewById(R.id.btn_more);
        updateSelection(route.b());
    }

    /**
     * Does nothing; NavBarFragment.onStop calls it when a presenter is set.
     */
    public void onStop() {
    }

    /**
     * Navigates to the given screen unless it is the one already shown.
     *
     * @param screen Screen to navigate to
     */
    public void selectScreen(ScreenNavigator.Screen screen) {
        Intent intent = activity.getIntent();
        // The current screen comes from the activity intent's ScreenExtra string. It must be
        // present and name a Screen constant exactly, or valueOf throws.
        String currentRoute = intent.getStringExtra("ScreenExtra");

        if (!ScreenNavigator.Screen.valueOf(currentRoute).equals(screen)) {
            // Navigation comes first and the route update second; picking the tab already shown
            // does neither.
            navigator.selectTab(activity, screen);
            route.a(screen);
        }
    }
}
