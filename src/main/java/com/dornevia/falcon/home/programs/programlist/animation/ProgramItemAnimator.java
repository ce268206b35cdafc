/*
 * Removals are queued by animateRemove, started together in runPendingAnimations and finished
 * through finishRemove, which resets the row's view and reports it done. Adds, moves and changes
 * report themselves finished at once and return false, so RecyclerView has nothing to run for
 * them. Whether the animator is running depends only on the two removal lists.
 */
package com.dornevia.falcon.home.programs.programlist.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator used while a swiped program row is deleted: the removed row slides out to the
 * left while it fades. Other changes are applied at once.
 */
public class ProgramItemAnimator extends SimpleItemAnimator {

    /**
     * Holders waiting for runPendingAnimations.
     */
    private final List<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    /**
     * Holders whose slide has started but not yet finished.
     */
    private final List<RecyclerView.ViewHolder> runningRemovals = new ArrayList<>();

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Ending any earlier animation first keeps a holder from being queued or running twice.
        endAnimation(holder);
        pendingRemovals.add(holder);
        // Returning true asks RecyclerView to call runPendingAnimations.
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        dispatchAddFinished(holder);
        return false;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        dispatchMoveFinished(holder);
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromLeft, int fromTop, int toLeft, int toTop) {
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != null && newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        // Loops over a copy because each step removes the holder from the list.
        for (final RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemovals)) {
            pendingRemovals.remove(holder);
            runningRemovals.add(holder);
            final View view = holder.itemView;
            dispatchRemoveStarting(holder);
            // Moving by minus the width slides the row fully out; a 1080 px row ends at -1080.
            view.animate()
                    .translationX(-view.getWidth())
                    .alpha(0f)
                    .setDuration(getRemoveDuration())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Clears the listener so later animations on a reused view don't call
                            // finishRemove for this holder.
                            view.animate().setListener(null);
                            finishRemove(holder);
                        }
                    })
                    .start();
        }
    }

    private void finishRemove(RecyclerView.ViewHolder holder) {
        // Returns if the holder has already finished, so its finish is reported only once when
        // both the listener and endAnimation reach it.
        if (!runningRemovals.remove(holder)) {
            return;
        }
        // The view may be reused for another row, so it must show normally again.
        holder.itemView.setTranslationX(0f);
        holder.itemView.setAlpha(1f);
        dispatchRemoveFinished(holder);
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        // A holder that was queued but never started is simply reported as finished.
        if (pendingRemovals.remove(holder)) {
            dispatchRemoveFinished(holder);
        }
        if (runningRemovals.contains(holder)) {
            holder.itemView.animate().cancel();
            finishRemove(holder);
        }
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    @Override
    public void endAnimations() {
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemovals)) {
            pendingRemovals.remove(holder);
            dispatchRemoveFinished(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(runningRemovals)) {
            holder.itemView.animate().cancel();
            finishRemove(holder);
        }
        // Reported even when both lists were already empty.
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return !pendingRemovals.isEmpty() || !runningRemovals.isEmpty();
    }
}
