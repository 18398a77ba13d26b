/*
 * Tracks page changes of a RecyclerView paged by a PagerSnapHelper. attachToRecyclerView installs
 * the helper and a scroll listener; whenever scrolling goes idle, a posted check reads the first
 * visible position and, if it differs from the stored snapPosition and its item's top is at 0,
 * calls the PageChangeListener with the new and previous index. detach undoes the attachment and
 * needs attachToRecyclerView to have run first, since it uses the stored RecyclerView.
 */
package cn.zenrevik.common.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;

public class PagerSnapTracker {

  PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
  private RecyclerView.OnScrollListener scrollListener;
  private RecyclerView recyclerView;
  private PageChangeListener pageChangeListener;
  /**
   * Last reported page; it starts at 0, so settling on page 0 at first gives no callback.
   */
  private int snapPosition;

  public void attachToRecyclerView(RecyclerView recyclerView) {
    this.pagerSnapHelper.attachToRecyclerView(recyclerView);

    this.recyclerView = recyclerView;
    scrollListener = new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Only the idle state is checked, so a page change is reported once, after the snap
        // animation ends.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          notifyPageChanged();
        }
      }
    };
    this.recyclerView.addOnScrollListener(scrollListener);
  }

  private void notifyPageChanged(){

    // Posting defers the check until after pending layout, when visible positions are up to date.
    recyclerView.post(()->{

      if(recyclerView.getLayoutManager() instanceof LinearLayoutManager){

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        int currIndex = layoutManager.findFirstVisibleItemPosition();
        if(currIndex == snapPosition){
          return;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(currIndex);

        // Requires the item's top to be exactly 0, so a page counts only when fully snapped; a
        // partly scrolled item gives no callback and does not move snapPosition.
        if(holder != null && holder.itemView.getTop()==0 ){
          if(pageChangeListener != null) {
            pageChangeListener.onPageChanged(currIndex, snapPosition, holder);
          }
          snapPosition = currIndex;
        }

      }else{
        // Thrown inside the posted runnable, so it surfaces on the UI thread at the first idle
        // scroll, not at attach time.
        throw new RuntimeException("RecyclerView LayoutManager must be LinearLayoutManager");
      }
    });
  }

  public void setPageChangeListener(PageChangeListener listener){

    this.pageChangeListener = listener;
  }

  public void detach(){
    pagerSnapHelper.attachToRecyclerView(null);
    recyclerView.removeOnScrollListener(scrollListener);
    // Clears the fling listener that PagerSnapHelper sets on the RecyclerView.
    recyclerView.setOnFlingListener(null);
    pageChangeListener = null;
  }

  public   interface PageChangeListener{
    void onPageChanged(int currIndex, int prevIndex, RecyclerView.ViewHolder currViewHolder);
  }
}
