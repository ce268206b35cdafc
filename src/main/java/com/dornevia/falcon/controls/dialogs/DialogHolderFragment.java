/*
 * Hosts an overlay that either shows a child fragment in a container or pages through help tips in
 * a horizontal RecyclerView with dots and previous, next and close buttons. showFragment and
 * showDialogFragment put a fragment into the container under DIALOG_FRAGMENT_TAG. showHelp removes
 * that fragment, builds a HelpOverlayAdapter from the tips and draws one dot per tip. currentPage
 * is shared by the snap helper and the buttons, and updatePageIndicators keeps the dots and button
 * visibility in step with it. Showing content disables the BaseActivity2 host's controls; hide
 * re-enables them, calls the DismissListener and hides this fragment. The fragment starts hidden
 * because onCreateView ends with hideImmediately.
 */
package com.dornevia.falcon.controls.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dornevia.falcon.BaseActivity2;
import com.dornevia.falcon.R;
import com.dornevia.falcon.analytics.FalconEvent;
import com.dornevia.falcon.controls.dialogs.helpoverlay.HelpOverlayAdapter;
import com.dornevia.falcon.controls.dialogs.helpoverlay.HelpOverlayTip;
import com.dornevia.falcon.navigation.ScreenNavigator;
import com.dornevia.falcon.service.logging.Logger;

import java.util.List;

/**
 * This is a fragment which holds two components
 *
 * DialogFragment      For each control page, a dialog version of the widget is displayed inside the dialog container
 * HelpOverlay         Semi-transparent overlay with recycler list displaying help screens
 */

public class DialogHolderFragment extends Fragment implements View.OnClickListener, HelpOverlayAdapter.TipClickListener {

    private static final String TAG = DialogHolderFragment.class.getSimpleName();
    private View rootView;

    /**
     * Handles to UI
     */
    private View closeView;
    /**
     * Screen position of dialogContainer, read in onCreateView. positionOverlay puts the close
     * view there when it gets no source view.
     */
    private float initialX;
    private float initialY;
    private ViewGroup dialogContainer;
    private RecyclerView helpRecycler;
    private ViewGroup dotsHolder;
    private Button nextButton;
    private Button closeButton;
    private Button previousButton;

    /**
     * Index of the help page shown. showHelp resets it to 0, and the snap helper and the previous
     * and next buttons change it.
     */
    private int currentPage = 0;
    private DismissListener dismissListener;
    private HelpOverlayAdapter adapter;

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * The layout manager is horizontal, so in findTargetSnapPosition only the velocityX branch
     * sets the target.
     */
    private void setupRecycler() {

        helpRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // use pager snap helper to help flick between items
        PagerSnapHelper snapHelper = new PagerSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                View snapView = findSnapView(layoutManager);

                if (snapView != null) {
                    int currentPos = layoutManager.getPosition(snapView);

                    int targetPos = -1;
                    if (layoutManager.canScrollHorizontally())
                        targetPos = (velocityX < 0) ? currentPos - 1 : currentPos + 1;
                    if (layoutManager.canScrollVertically())
                        targetPos = (velocityY < 0) ? currentPos - 1 : currentPos + 1;

                    targetPos = Math.min(layoutManager.getItemCount() - 1, Math.max(targetPos, 0));
                    currentPage = targetPos;
                    updatePageIndicators(currentPage);
                    return targetPos;
                }
                // With no snapped child it returns -1 and leaves currentPage unchanged.
                return -1;
            }
        };

        snapHelper.attachToRecyclerView(helpRecycler);
    }

    /**
     * Remove the dialog fragment
     */
    private void removeDialogFragment() {
        // Uses commitAllowingStateLoss, so the removal does not throw after the activity has saved
        // its state.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (fragmentManager.findFragmentByTag(DIALOG_FRAGMENT_TAG) != null) {
            fragmentTransaction.remove(fragmentManager.findFragmentByTag(DIALOG_FRAGMENT_TAG)).commitAllowingStateLoss();
        }
    }

    public static final String DIALOG_FRAGMENT_TAG = "dialog_fragment";

    /**
     * Reads the ScreenExtra name from the activity's intent and maps it through Screen.valueOf to
     * a label; without the extra the label stays empty. valueOf throws IllegalArgumentException if
     * the extra is not a Screen constant name.
     */
    private void sendHelpDisplayedEvent2() {
        Intent intent = getActivity().getIntent();
        String screenLabel = "";
        if (intent != null && intent.hasExtra("ScreenExtra")){
            screenLabel = ScreenNavigator.Screen.valueOf(intent.getStringExtra("ScreenExtra")).getLabel();
        }
        FalconEvent.helpUsed(screenLabel).track();
        Logger.logDebug(TAG, "sendHelpDisplayedEvent() | help called from -> "+screenLabel+" <-");
    }

    /**
     * @param view View which triggered the help. We need this view to line up the position of the tip
     */
    private void positionOverlay(View view) {

        // X is applied at once, but Y only in a one-shot pre-draw listener that removes itself.
        // Returning false cancels that drawing pass after Y has been set.
        if (view != null) {
            int[] locations = new int[2];
            view.getLocationOnScreen(locations);
            final int x = locations[0];
            final int y = locations[1];

            closeView.setX(x);
            closeView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    closeView.getViewTreeObserver().removeOnPreDrawListener(this);
                    closeView.setY(y);
                    return false;
                }
            });
        } else {
            closeView.setX(initialX);
            closeView.setY(initialY);
        }
    }

    /**
     * closeButton is hidden whatever visibility is passed; updatePageIndicators shows it on the
     * last page.
     */
    private void setControlsVisibility(int visibility) {
        helpRecycler.setVisibility(visibility);
        dotsHolder.setVisibility(visibility);
        nextButton.setVisibility(visibility);
        previousButton.setVisibility(visibility);
        closeButton.setVisibility(View.GONE);
    }

    /**
     * Overrides
     *
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.control_dialog_holder, container, false);

        closeView = rootView.findViewById(R.id.img_close);
        closeView.setOnClickListener(this);

        dialogContainer = (ViewGroup) rootView.findViewById(R.id.dialog_container);

        helpRecycler = (RecyclerView) rootView.findViewById(R.id.rec_help_items);
        // don't keep recycled views, always get new ones
        helpRecycler.getRecycledViewPool().setMaxRecycledViews(0, 0); // TODO is there a better way?
        dotsHolder = (ViewGroup) rootView.findViewById(R.id.dots_holder);
        previousButton = (Button) rootView.findViewById(R.id.btn_previous);
        closeButton = (Button) rootView.findViewById(R.id.btn_close);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);

        setupRecycler();
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // store the initial position
        int[] locations = new int[2];
        dialogContainer.getLocationOnScreen(locations);
        initialX = locations[0];
        initialY = locations[1];

        // Taps on the overlay background call toggleVisibility, which hides the overlay while it
        // is shown.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVisibility();
            }
        });

        // Starts hidden, with host controls enabled and no animation. This also calls
        // dismissListener if one was set before the view was created.
        hideImmediately();

        return rootView;
    }

    /**
     * Flips between shown and hidden with fade animations. While shown, the host's controls are
     * disabled and rootView is clickable; when hidden, the reverse holds. Unlike hide, this path
     * never calls dismissListener.
     */
    public void toggleVisibility(){
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

        // animate it
        fragmentTransaction.setCustomAnimations(R.anim.anim_fade_in, R.anim.anim_fade_out);

        // disable / enable controls
        if(isHidden()){
            if (getActivity() instanceof BaseActivity2)
                ((BaseActivity2) getActivity()).setControlsDisabled(true);
            rootView.setClickable(true);
            fragmentTransaction.show(this);
        } else {
            if (getActivity() instanceof BaseActivity2)
                ((BaseActivity2) getActivity()).setControlsDisabled(false);
            rootView.setClickable(false);
            fragmentTransaction.hide(this);
        }

        fragmentTransaction.commit();
    }

    /**
     * Exposed methods
     *
     */
    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
    }

    /**
     * Fragment mode: the adapter field gets a new no-argument HelpOverlayAdapter while the
     * recycler gets none, which keeps the field non-null for updatePageIndicators. The help
     * controls are then hidden, the fragment goes into the container, and the close view moves to
     * srcView, or to the stored initial position when srcView is null.
     */
    public void showFragment(View srcView, Fragment dialogFragment) {

        // disable activity controls first
        if (getActivity() instanceof BaseActivity2)
            ((BaseActivity2) getActivity()).setControlsDisabled(true);

        // recreate and replace the adapter that holds the help images
        adapter = new HelpOverlayAdapter();
        helpRecycler.setAdapter(null);

        // show the dialog container and hide the help overlay
        // note that for the help overlay we use set adapter to null and creating / recreating the whole
        // adapter
        dialogContainer.setVisibility(View.VISIBLE);
        setControlsVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);

        showDialogFragment(dialogFragment);
        positionOverlay(srcView);
    }

    /**
     * We update the RecyclerView and page indicators once the help
     * is triggered
     */
    public void showHelp(View srcView, List<HelpOverlayTip> dialogTips) {

        // disable activity controls first
        if (getActivity() instanceof BaseActivity2)
            ((BaseActivity2) getActivity()).setControlsDisabled(true);

        // reset the current page
        this.currentPage = 0;

        // do the positioning first, before setting the help images
        positionOverlay(srcView);

        // remove the dialog fragment
        removeDialogFragment();

        // Create the HelpOverlayAdapter once we know for sure we have dialogTips.
        this.adapter = new HelpOverlayAdapter(getActivity(), dialogTips, helpRecycler, this);
        // This fragment is passed as the TipClickListener, and onTipClicked hides the overlay with
        // animation.
        helpRecycler.setAdapter(adapter);
        dialogContainer.setVisibility(View.GONE);

        // set the visibility for other controls based on whether this is single or multiple tip
        if (dialogTips.size() > 1) {
            // With more than one tip the recycler, dots and arrows are shown, and
            // updatePageIndicators(0) then hides previous. A single tip shows only the recycler.
            setControlsVisibility(View.VISIBLE);
        } else {
            setControlsVisibility(View.GONE);
            helpRecycler.setVisibility(View.VISIBLE);
        }

        // for each help screen, create a page indicator
        dotsHolder.removeAllViews();
        // One dot per tip, each pageIndicatorSize square with that same margin on every side. For
        // example, 3 tips give 3 dots, the first drawn as current.
        final int pageIndicatorSize = getActivity().getResources().getDimensionPixelSize(R.dimen.control_help_dot_size);
        for(int i=0; i < dialogTips.size(); i++) {

            View view = new View(getActivity());

            // calculate the relative width / height for the indicator
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pageIndicatorSize, pageIndicatorSize);
            lp.setMargins(pageIndicatorSize, pageIndicatorSize, pageIndicatorSize, pageIndicatorSize);
            view.setLayoutParams(lp);

            if (i == 0) {
                view.setBackground(getActivity().getDrawable(R.drawable.help_dot_current));
            } else {
                view.setBackground(getActivity().getDrawable(R.drawable.help_dot_normal));
            }

            // add to the dots holder
            dotsHolder.addView(view);
        }

        // Show the correct indicator
        updatePageIndicators(0);

        // Tracked each time showHelp runs.
        sendHelpDisplayedEvent2();
    }

    /**
     * Called by hide every time it runs, including the hideImmediately at the end of onCreateView.
     */
    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Re-enables host controls and notifies dismissListener before committing the hide; with
     * needAnimation false the fragment disappears without the fade. Uses plain commit, so calling
     * this after the activity has saved its state throws IllegalStateException.
     */
    public void hide(boolean needAnimation) {

        // enable activity controls
        if (getActivity() instanceof BaseActivity2)
            ((BaseActivity2) getActivity()).setControlsDisabled(false);

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

        if (needAnimation) {
            // animate it
            fragmentTransaction.setCustomAnimations(R.anim.anim_fade_in, R.anim.anim_fade_out);
        }

        // disable / enable controls
        rootView.setClickable(false);

        if (dismissListener != null) {
            dismissListener.onDismiss();
        }

        fragmentTransaction.hide(this);

        fragmentTransaction.commit();
    }

    public void hideImmediately() {
        hide(false);
    }

    @Override
    public void onTipClicked() {
        hide(true);
    }

    /**
     * Controls are disabled even when the early return below is taken. Removal and add are
     * separate transactions, and the one begun here is used only for the removal.
     */
    public void showDialogFragment(Fragment newDialogFragment){
        // disable activity controls first
        if (getActivity() instanceof BaseActivity2)
            ((BaseActivity2) getActivity()).setControlsDisabled(true);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The dialog already shown stays as it is: removing and adding the same instance in one
        // run of transactions would clear its tag and container.
        if (fragmentManager.findFragmentByTag(DIALOG_FRAGMENT_TAG) == newDialogFragment) {
            return;
        }

        if (fragmentManager.findFragmentByTag(DIALOG_FRAGMENT_TAG) != null) {
            fragmentTransaction.remove(fragmentManager.findFragmentByTag(DIALOG_FRAGMENT_TAG)).commitAllowingStateLoss();
        }

        Fragment dialogFragment = newDialogFragment;
        // Added under the tag so that removeDialogFragment and the identity check above can find
        // it.
        fragmentManager.beginTransaction()
                .add(R.id.dialog_container, dialogFragment, DIALOG_FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    /**
     * Does nothing for one tip or fewer. For page p of n, previous is hidden when p is 0, next
     * gives way to close when p is n-1, and dot p is drawn as current. For example, n=3 and p=2
     * shows previous and close and marks the third dot. adapter must be non-null; showFragment and
     * showHelp set it.
     */
    public void updatePageIndicators(int selectedPageNumber) {
        if (adapter.getItemCount() > 1) {
            for (int i = 0; i < dotsHolder.getChildCount(); i++) {

                // set indicator shapes
                if (selectedPageNumber == 0) {
                    previousButton.setVisibility(View.GONE);
                } else {
                    previousButton.setVisibility(View.VISIBLE);
                }

                if (selectedPageNumber == adapter.getItemCount() - 1) {
                    nextButton.setVisibility(View.GONE);
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.GONE);
                }

                if (i == selectedPageNumber) { // set selected indicator shape
                    dotsHolder.getChildAt(i).setBackground(getActivity().getDrawable(R.drawable.help_dot_current));
                } else { // set not selected indicator shape
                    dotsHolder.getChildAt(i).setBackground(getActivity().getDrawable(R.drawable.help_dot_normal));
                }
            }
        }
    }

    /**
     * Next and previous change currentPage without bounds checks. It stays in range because
     * updatePageIndicators hides next on the last page and previous on the first. Both close views
     * call hide with animation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_next:
                currentPage++;
                helpRecycler.smoothScrollToPosition(currentPage);
                updatePageIndicators(currentPage);
                break;
            case R.id.btn_previous:
                currentPage--;
                helpRecycler.smoothScrollToPosition(currentPage);
                updatePageIndicators(currentPage);
                break;
            case R.id.btn_close:
            case R.id.img_close:
                hide(true);
                break;
        }
    }
}
