// Stand-in for the obfuscated name of the support library's PagerSnapHelper; hands every call on to the real android.support.v7.widget.PagerSnapHelper.
package android.support.v7.widget;

import android.view.View;

public class ao extends PagerSnapHelper {

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        return a(layoutManager, velocityX, velocityY);
    }

    /** findTargetSnapPosition */
    public int a(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        return super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
    }

    /** findSnapView */
    public View a(RecyclerView.LayoutManager layoutManager) {
        return findSnapView(layoutManager);
    }

    /** attachToRecyclerView */
    public void a(RecyclerView recyclerView) {
        attachToRecyclerView(recyclerView);
    }
}
