/*
 * Shows an overlay that carries a program's image from its place on screen to a centred spot,
 * turns it into the directional focus leaves with their labels, and on a choice carries it back
 * and hides itself. showFocus or showFocusScaled records the source image, label and scale, and
 * positionFocusImage places focusImage over the source on the next pre-draw. animateToConnection
 * then moves and grows focusImage while a ValueAnimator drives the leaves' progress. A leaf tap
 * reaches onFocusChanged through FocusListener, which relabels the source, calls returnToSource to
 * run the reverse animation and dismiss, and reports the area to the callback. The view must exist
 * first, because onViewCreated hides the fragment at once and every method uses the cached views.
 */
package com.dornevia.falcon.controls.dialogs.directionalfocus;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornevia.falcon.BaseActivity2;
import com.dornevia.falcon.R;
import com.dornevia.falcon.d.mode.ConnectionState;
import com.dornevia.falcon.d.program.ProgramId;
import com.dornevia.falcon.d.program.ProgramType;
import com.dornevia.falcon.focus.ProgramResources;
import com.dornevia.falcon.home.programs.programlist.ProgramListAdapter;
import com.dornevia.falcon.ui.ViewAnimations;

public class DirectionalFocusFragment extends Fragment implements FocusListener {
    private final static String TAG = DirectionalFocusFragment.class.getSimpleName();

    private ProgramListAdapter.ItemViewListener callback;

    private View rootView;
    private TextView leftFocusLabel;
    private TextView rightFocusLabel;
    private TextView backFocusLabel;
    private TextView frontFocusLabel;
    private View directionTitle;
    private View cancelButton;
    private View closeButton;
    private ViewGroup mainLayout;
    private View centeredView;
    private ImageView focusImage;
    private ImageView sourceImage;
    private TextView focusLabel;
    private DirectionalFocusLeafs leafs;
    /**
     * Multiplier on the source image's size, used both for the starting size of focusImage and for
     * the size and offset it shrinks back to.
     */
    private float scale = 1;
    private boolean showAnimated = true;
    /**
     * One size animator shared by the outbound and return animations; each BezierAnimation cancels
     * a running one at its start.
     */
    private ValueAnimator animator;
    /**
     * Milliseconds, shared by the path animations and the size animator so movement and resizing
     * finish together; the leaves' progress percentage is also computed from it.
     */
    private final long duration = 400;

    public DirectionalFocusFragment() {
    }

    /**
     * INVISIBLE rather than GONE keeps the labels' layout space, so the layout does not shift when
     * they fade back in; runs before each show and on every dismiss.
     */
    private void hideFocusLabels() {
        leftFocusLabel.setVisibility(View.INVISIBLE);
        rightFocusLabel.setVisibility(View.INVISIBLE);
        backFocusLabel.setVisibility(View.INVISIBLE);
        frontFocusLabel.setVisibility(View.INVISIBLE);
        directionTitle.setVisibility(View.INVISIBLE);
        closeButton.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);
    }

    private void animateToConnection(final ConnectionState state) {
        // The path spans the gap between focusImage and centeredView: with focusImage at x 100 and
        // centeredView at x 300 it travels 200 px horizontally. The horizontal leg runs first.
        BezierAnimation baziere = new BezierAnimation(0, centeredView.getX() - focusImage.getX(), 0, centeredView.getY() - focusImage.getY());
        baziere.setHorizontalFirst(true);
        baziere.setRepeatMode(0);
        baziere.setDuration(duration);
        // Fill-after keeps the final transform once the animation stops, so the image stays
        // centred until onAnimationEnd hides it.
        baziere.setFillAfter(true);
        baziere.setFillEnabled(true);

        baziere.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation arg0) {
                // A size animator from an earlier show or return may still be running; cancelling
                // it stops two animators from writing focusImage's layout params at once.
                if (animator != null && animator.isRunning())
                    animator.cancel();

                float fromSize = focusImage.getWidth();
                float toSize = centeredView.getWidth();
                animator = ValueAnimator.ofFloat(fromSize, toSize);
                animator.setDuration(duration);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.removeAllUpdateListeners();
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (Float) animation.getAnimatedValue();
                        // Progress is a percentage of elapsed play time, e.g. 200 ms of 400 gives
                        // 50, which lets the leaves open in step with the growing image.
                        float progress = animation.getCurrentPlayTime() / (float) duration * 100;
                        leafs.setProgress(progress);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) focusImage.getLayoutParams();
                        // Width and height get the same value, so the image stays square as it
                        // grows from its own width to centeredView's width.
                        params.width = (int) value;
                        params.height = (int) value;
                        focusImage.setLayoutParams(params);
                    }
                });
                animator.start();
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationEnd(Animation arg0) {
                // Marking the leaves shown is what lets backdrop taps and the cancel button act;
                // both ignore input until this point.
                leafs.setShown(true);
                focusImage.clearAnimation();
                focusImage.setVisibility(View.INVISIBLE);
                leafs.setVisibility(View.VISIBLE);
                updateLabelVisibility(state);
                ViewAnimations.fadeIn(backFocusLabel);
                ViewAnimations.fadeIn(frontFocusLabel);
                ViewAnimations.fadeIn(directionTitle);
                ViewAnimations.fadeIn(closeButton);

                // The cancel button appears only when a focus area is already selected; with none
                // it is GONE.
                if (leafs.getSelectedFocus() == DirectionalFocusLeafs.FocusArea.None) {
                    cancelButton.setVisibility(View.GONE);
                }
                else
                    ViewAnimations.fadeIn(cancelButton);
            }
        });

        focusImage.startAnimation(baziere);
    }

    /**
     * Flags the host activity's overlay when it is a BaseActivity2, and makes the root clickable
     * so backdrop taps are consumed here.
     */
    private void show() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        if (getActivity() instanceof BaseActivity2)
            ((BaseActivity2) getActivity()).setOverlayShown(true);

        rootView.setClickable(true);

        transaction.show(this);

        transaction.commit();
    }

    /**
     * && binds tighter than ||, so the left label shows for TwoOfTwo, LeftOfOne or LeftOfTwo, or
     * when Left is selected and the state is RightOfOne or RightOfTwo. For example, RightOfOne
     * with Right selected fades the left label out. The right label mirrors this.
     */
    private void updateLabelVisibility(ConnectionState state) {
        if (leafs.getSelectedFocus() == DirectionalFocusLeafs.FocusArea.Left && (state == ConnectionState.RightOfTwo || state == ConnectionState.RightOfOne) ||
                state == ConnectionState.TwoOfTwo || state == ConnectionState.LeftOfOne || state == ConnectionState.LeftOfTwo)
            ViewAnimations.fadeIn(leftFocusLabel);
        else
            ViewAnimations.fadeOut(leftFocusLabel);

        if (leafs.getSelectedFocus() == DirectionalFocusLeafs.FocusArea.Right && (state == ConnectionState.LeftOfTwo || state == ConnectionState.LeftOfOne) ||
                state == ConnectionState.TwoOfTwo || state == ConnectionState.RightOfOne || state == ConnectionState.RightOfTwo)
            ViewAnimations.fadeIn(rightFocusLabel);
        else
            ViewAnimations.fadeOut(rightFocusLabel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Caches every view and sets the four direction labels from ProgramResources; the other
        // methods assume these fields are filled.
        rootView = inflater.inflate(R.layout.control_directional_focus, container, false);

        leftFocusLabel = (TextView) rootView.findViewById(R.id.txt_leftFocus);
        rightFocusLabel = (TextView) rootView.findViewById(R.id.txt_rightFocus);
        backFocusLabel = (TextView) rootView.findViewById(R.id.txt_backFocus);
        frontFocusLabel = (TextView) rootView.findViewById(R.id.txt_frontFocus);
        directionTitle = rootView.findViewById(R.id.txt_directionTitle);
        closeButton = rootView.findViewById(R.id.btn_close_directional_focus);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel_directiona_focus);
        mainLayout = (ViewGroup) rootView.findViewById(R.id.mainLayoutDirectionalFocus);
        centeredView = rootView.findViewById(R.id.centeredView);
        focusImage = (ImageView) rootView.findViewById(R.id.img_directionalFocus);
        leafs = (DirectionalFocusLeafs) rootView.findViewById(R.id.directional_focus_leafs);
        // Leaf taps come back to this fragment through onFocusChanged.
        leafs.setOnDirectionalFocusClick(this);

        leftFocusLabel.setText(ProgramResources.getProgramLabel(getContext(),
                                                                ProgramId.LeftFocus.getType().getCode(),
                                                                ProgramId.LeftFocus.getType().getVariant()));
        rightFocusLabel.setText(ProgramResources.getProgramLabel(getContext(),
                                                                 ProgramId.RightFocus.getType().getCode(),
                                                                 ProgramId.RightFocus.getType().getVariant()));
        backFocusLabel.setText(ProgramResources.getProgramLabel(getContext(),
                                                                ProgramId.BackFocus.getType().getCode(),
                                                                ProgramId.BackFocus.getType().getVariant()));
        frontFocusLabel.setText(ProgramResources.getProgramLabel(getContext(),
                                                                 ProgramId.FrontFocus.getType().getCode(),
                                                                 ProgramId.FrontFocus.getType().getVariant()));

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the shown flag before returning makes a second tap during the return
                // animation a no-op.
                if (leafs.isShown()) {
                    leafs.setShown(false);
                    returnToSource();
                }

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the leaves are still animating in or already returning.
                if (!leafs.isShown())
                    return;
                // Clearing the selection and then reporting None makes onFocusChanged take its
                // default branch: the source label keeps its text, the overlay returns, and the
                // callback receives None.
                leafs.setSelectedFocus(DirectionalFocusLeafs.FocusArea.None);
                onFocusChanged(DirectionalFocusLeafs.FocusArea.None);
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The overlay starts hidden until a focus is shown
        dismiss(false);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Unscaled, animated form of showFocusScaled.
     */
    public void showFocus(ImageView viewToAnimate, TextView focusLabel, ConnectionState connectionState) {
        showFocusScaled(viewToAnimate, focusLabel, connectionState, 1, true);
    }

    /**
     * Stores the source image, label and scale for returnToSource. focusImage stays visible and
     * the leaves stay hidden until the outbound animation ends.
     */
    public void showFocusScaled(ImageView viewToAnimate, TextView focusLabel, ConnectionState connectionState, float scale, boolean animated) {
        hideFocusLabels();
        this.focusLabel = focusLabel;
        this.scale = scale;
        showAnimated = animated;
        this.sourceImage = viewToAnimate;

        focusImage.setVisibility(View.VISIBLE);
        leafs.setVisibility(View.INVISIBLE);
        leafs.setConnectionStates(connectionState);

        // Placement waits for the next pre-draw, when the source's screen position can be read.
        positionFocusImage(viewToAnimate, connectionState);

        show();
    }

    public void positionFocusImage(final ImageView viewToAnimate, final ConnectionState connectionState) {
        // With a null image no listener is added, so no animation starts and the leaves stay
        // hidden.
        if (viewToAnimate != null) {
            leafs.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            int[] coordinates = new int[2];
                            // The source's screen coordinates are applied directly as focusImage's
                            // X and Y in its parent.
                            viewToAnimate.getLocationOnScreen(coordinates);
                            int x = coordinates[0];
                            int y = coordinates[1];

                            focusImage.setX(x);
                            focusImage.setY(y);

                            // Uses the declared layout size, not the measured size: a source
                            // declared 120 px wide at scale 0.5 gives a 60 px focusImage.
                            int width = viewToAnimate.getLayoutParams().width;
                            int height = viewToAnimate.getLayoutParams().height;

                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) focusImage.getLayoutParams();
                            params.width = (int) (width * scale);
                            params.height = (int) (height * scale);
                            focusImage.setLayoutParams(params);

                            // The travelling image shows the leaves' own drawable, so the image
                            // that lands is the one the leaves replace.
                            focusImage.setImageDrawable(leafs.getViewDrawable());

                            animateToConnection(connectionState);

                            // The listener removes itself so it runs once. Returning false cancels
                            // this frame's draw, so the first frame drawn already has focusImage
                            // in place.
                            leafs.getViewTreeObserver().removeOnPreDrawListener(this);
                            return false;
                        }
                    });
        }
    }

    /**
     * Clears the shown flag, sets the source label to the chosen direction's program name, starts
     * the return, and then notifies the callback right away, before the animation finishes. The
     * callback is used without a null check, so setCallback must be called first.
     */
    @Override
    public void onFocusChanged(DirectionalFocusLeafs.FocusArea focusArea) {
        leafs.setShown(false);
        switch (focusArea) {
            case Right:
                if (focusLabel != null)
                    focusLabel.setText(ProgramResources.getProgramLabel(getActivity(),
                                                                        ProgramType.RightFocus.getCode(),
                                                                        ProgramType.RightFocus.getVariant()));
                returnToSource();
                break;
            case Left:
                if (focusLabel != null)
                    focusLabel.setText(ProgramResources.getProgramLabel(getActivity(),
                                                                        ProgramType.LeftFocus.getCode(),
                                                                        ProgramType.LeftFocus.getVariant()));
                returnToSource();
                break;
            case Front:
                if (focusLabel != null)
                    focusLabel.setText(ProgramResources.getProgramLabel(getActivity(),
                                                                        ProgramType.FrontFocus.getCode(),
                                                                        ProgramType.FrontFocus.getVariant()));
                returnToSource();
                break;
            case Back:
                if (focusLabel != null)
                    focusLabel.setText(ProgramResources.getProgramLabel(getActivity(),
                                                                        ProgramType.BackFocus.getCode(),
                                                                        ProgramType.BackFocus.getVariant()));
                returnToSource();
                break;
            // None, from the cancel button, leaves the source label's text as it was.
            default:
                returnToSource();
                break;
        }
        callback.onProgramSelected(focusArea);
    }

    /**
     * Refreshes the side labels and the leaves for a new state without replaying the show
     * animation.
     */
    public void setConnectionState(ConnectionState connectionState) {
        updateLabelVisibility(connectionState);
        leafs.setConnectionStates(connectionState);
    }

    public void setCallback(ProgramListAdapter.ItemViewListener callback) {
        this.callback = callback;
    }

    /**
     * Needs an attached activity and a created view, since it uses getActivity() and rootView
     * directly. With animate true the hide uses the fade-in and fade-out resources, and the root
     * stops consuming clicks.
     */
    public void dismiss(boolean animate) {
        hideFocusLabels();

        if (getActivity() instanceof BaseActivity2)
            ((BaseActivity2) getActivity()).setOverlayShown(false);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        if (animate)
            transaction.setCustomAnimations(R.anim.anim_fade_in, R.anim.anim_fade_out);

        rootView.setClickable(false);
        transaction.hide(this);
        transaction.commit();
    }

    public boolean isLeafsShown() {
        return leafs.isShown();
    }

    /**
     * Fades out the labels and buttons, then after 500 ms puts focusImage at centeredView's size
     * over the hidden leaves and animates it back onto the source image.
     */
    public void returnToSource() {
        ViewAnimations.fadeOut(leftFocusLabel);
        ViewAnimations.fadeOut(rightFocusLabel);
        ViewAnimations.fadeOut(backFocusLabel);
        ViewAnimations.fadeOut(frontFocusLabel);
        ViewAnimations.fadeOut(directionTitle);
        ViewAnimations.fadeOut(closeButton);
        ViewAnimations.fadeOut(cancelButton);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                focusImage.setImageDrawable(leafs.getViewDrawable());
                focusImage.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) focusImage.getLayoutParams();
                params.width = centeredView.getWidth();
                params.height = centeredView.getHeight();
                focusImage.setLayoutParams(params);
                leafs.setVisibility(View.INVISIBLE);
                // Integer division before the float conversion: a 203 px source gives 50. The
                // return target is three quarters of the source, (203 - 50) * scale, offset by 25
                // * scale, which centres it inside the source.
                final float sourceScaledWidth = sourceImage.getWidth() / 4;
                // The vertical leg runs first on the way back, the reverse of the outbound path.
                BezierAnimation baziere = new BezierAnimation(centeredView.getX() - focusImage.getX(), 0 + sourceScaledWidth / 2 * scale, centeredView.getY() - focusImage.getY(), 0 + sourceScaledWidth / 2 * scale);
                baziere.setHorizontalFirst(false);
                baziere.setRepeatMode(0);
                baziere.setDuration(duration);
                baziere.setFillAfter(true);
                baziere.setFillEnabled(true);

                // 200 ms into the return, the source image and its label are set invisible and
                // faded in, so they appear as the travelling image arrives.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        sourceImage.setVisibility(View.INVISIBLE);
                        ViewAnimations.fadeIn(sourceImage);
                        if (focusLabel != null) {
                            focusLabel.setVisibility(View.INVISIBLE);
                            ViewAnimations.fadeIn(focusLabel);
                        }
                    }
                }, 200);

                baziere.setAnimationListener(new Animation.AnimationListener() {

                    public void onAnimationStart(Animation arg0) {
                        if (animator != null && animator.isRunning())
                            animator.cancel();

                        float fromSize = focusImage.getWidth();
                        // Shrinks to the same three-quarter size that the path offset centres,
                        // e.g. 150 px for a 200 px source at scale 1.
                        float toSize = (sourceImage.getWidth() - sourceScaledWidth) * scale;
                        animator = ValueAnimator.ofFloat(fromSize, toSize);
                        animator.setDuration(duration);
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                        animator.removeAllUpdateListeners();
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float value = (Float) animation.getAnimatedValue();
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) focusImage.getLayoutParams();
                                params.width = (int) value;
                                params.height = (int) value;
                                focusImage.setLayoutParams(params);
                            }
                        });
                        animator.start();
                    }

                    public void onAnimationRepeat(Animation arg0) {
                    }

                    // Hides focusImage and the leaves, then hides the fragment with the fade
                    // animation.
                    public void onAnimationEnd(Animation arg0) {
                        focusImage.clearAnimation();
                        focusImage.setVisibility(View.INVISIBLE);
                        leafs.setVisibility(View.INVISIBLE);
                        dismiss(true);
                    }
                });

                focusImage.startAnimation(baziere);
            }
        }, 500);
    }

    /**
     * Maps a program code onto a leaf area; Unknown clears the selection, and a ProgramId not
     * listed here leaves the selection unchanged.
     */
    public void selectFocus(int focus) {
        switch (ProgramId.fromCode(focus)) {
            case FrontFocus:
                leafs.setSelectedFocus(DirectionalFocusLeafs.FocusArea.Front);
                break;
            case BackFocus:
                leafs.setSelectedFocus(DirectionalFocusLeafs.FocusArea.Back);
                break;
            case LeftFocus:
                leafs.setSelectedFocus(DirectionalFocusLeafs.FocusArea.Left);
                break;
            case RightFocus:
                leafs.setSelectedFocus(DirectionalFocusLeafs.FocusArea.Right);
                break;
            case Unknown:
                leafs.setSelectedFocus(DirectionalFocusLeafs.FocusArea.None);
                break;
        }
    }

    /**
     * Fades the source image and its label back in and hides the overlay without animation, so the
     * screen does not come back with the overlay up after a pause.
     */
    @Override
    public void onPause() {
        ViewAnimations.fadeIn(sourceImage);
        if (focusLabel != null)
            ViewAnimations.fadeIn(focusLabel);
        dismiss(false);
        super.onPause();
    }
}
