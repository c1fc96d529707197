/*
 * An ExpandableListView that pins a copy of the current expanded group's header over the top of
 * the list, inside the FrameLayout that must be its parent. onScroll finds the group of the first
 * visible row. It hides the floating bar when that group is collapsed or the position maps to
 * nothing, and builds the bar once per parent from a group view plus an expanded-state indicator
 * image. dispatchDraw rebinds the bar to the right group after each draw and shifts it up while
 * the next group's row pushes against it. Scroll events are passed on to a caller's listener kept
 * in userScrollListener.
 */
package net.synero.exview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.reflect.Field;

/**
 * 需要在layout.xml中预留一个FrameLayout用于显示悬停的组
 * <FrameLayout
 *   android:layout_width="match_parent"
 *   android:layout_height="match_parent">
 *
 *   <ExpandViewListEx
 *     android:id="@android:id/list"
 *     android:layout_width="match_parent"
 *     android:layout_height="match_parent"/>
 * </FrameLayout>
 *
 * 使用方法:
 * public class ExpView extends ExpandableListActivity {
 *
 *       // ...	
 *       @Override
 *       public void onCreate(Bundle savedInstanceState) {
 *           super.onCreate(savedInstanceState);
 *           setContentView(R.layout.expand_view_list_ex);
 *           getExpandableListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
 *           getExpandableListView().setDividerHeight(0);
 *       }
 * }
 */
public class ExpandViewListEx extends ExpandableListView implements
    View.OnClickListener, AbsListView.OnScrollListener {

  /**
   * Copy of the group indicator in its expanded state, shown beside the pinned header.
   */
  Drawable indicator;
  
  /**
   * Group shown in the floating bar; onClick collapses it.
   */
  int stickyGroupIndex = -1;
  // 悬停栏整体
  FrameLayout floatingGroup;
  // 展示悬停实体的Parent
  FrameLayout parentFrame;
  // 悬停栏整体布局
  View groupView;
  // 悬停栏是否可以点击
  boolean headerClickable = true;
  /**
   * Lets dispatchDraw request one extra layout after the bar first appears; later draws skip it.
   */
  boolean needsLayout = true;

  AbsListView.OnScrollListener userScrollListener;

  public ExpandViewListEx(Context context) {
    super(context);
    
    setUpIndicator();
  }

  public ExpandViewListEx(Context context, AttributeSet attrs) {
    super(context, attrs);

    setUpIndicator();
  }

  private void setUpIndicator() {
    // This call goes through the override below, which keeps this list as the real scroll
    // listener.
    setOnScrollListener(this);

    Class<?> superClass = this.getClass().getSuperclass();

    try {
      // Reads the private field mGroupIndicator of the direct superclass by reflection so the
      // default drawable can be copied. Any failure, such as a subclass whose superclass lacks the
      // field or a null drawable, is swallowed and leaves indicator null.
      Field indicator = superClass.getDeclaredField("mGroupIndicator");
      if (!indicator.isAccessible()) {
        indicator.setAccessible(true);
      }

      setGroupIndicator((Drawable) indicator.get(this));
      // The indicator spans from x 0 to its minimum width.
      setIndicatorBounds(0, this.indicator.getMinimumWidth());
    } catch (Exception ex) {
    }
    
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);

    ExpandableListAdapter adapter = getExpandableListAdapter();
    if (adapter == null || adapter.getGroupCount() == 0)
      return;

    int firstVisibleItem = getFirstVisiblePosition();

    ExpandableListAdapter expAdapter = getExpandableListAdapter();
    // Looks at the row after the first visible one: if it is a group header, the previous group is
    // ending and its pinned bar may need pushing up.
    long adPosition = getExpandableListPosition(firstVisibleItem + 1);
    int packedPosition = getPackedPositionType(adPosition);
    int groupPosition = getPackedPositionGroup(adPosition);

    if (groupPosition == -1) {
      return;
    }

    boolean isGroup = packedPosition == PACKED_POSITION_TYPE_GROUP;

    if (floatingGroup == null) {
      return;
    }

    if (isGroup) {
      // Nothing is pinned when no group comes before this one or that group is collapsed.
      if ((groupPosition - 1 < 0) || !isGroupExpanded(groupPosition - 1))
        return;
      // groupView is passed as the view to reuse and the return value is discarded, so only
      // changes the adapter makes to groupView itself appear in the bar.
      expAdapter.getGroupView(groupPosition - 1, true, groupView, null);
      floatingGroup.setVisibility(View.VISIBLE);

      // Example: a bar 60 px tall and a first row whose bottom is at 45 px scroll the bar by 15,
      // so its lower edge meets the next group header.
      int startTop = getChildAt(0).getBottom();
      int endEdge = groupView.getHeight();

      if (startTop <= endEdge) {
        floatingGroup.scrollTo(0, endEdge - startTop);
      }
    } else {
      // Inside a group's children, the bar sits unshifted and shows that group.
      floatingGroup.scrollTo(0, 0);
      floatingGroup.setVisibility(View.VISIBLE);
      expAdapter.getGroupView(groupPosition, true, groupView, null);
    }
    if (needsLayout) {
      needsLayout = false;
      this.requestLayout();
    }
  }

  @Override
  public void onClick(View view) {
    // Collapses the pinned group, selects it so it scrolls into view, and hides the bar until
    // dispatchDraw shows it again.
    int size = getExpandableListAdapter().getGroupCount();
    if (size != -1 && size > stickyGroupIndex) {
      collapseGroup(stickyGroupIndex);
      setSelectedGroup(stickyGroupIndex);
      floatingGroup.setVisibility(View.INVISIBLE);
    }
  }

  // A caller's listener goes to userScrollListener, so the list stays its own scroll listener.
  @Override
  public void setOnScrollListener(AbsListView.OnScrollListener listener) {
    if (listener == this) {
      super.setOnScrollListener(listener);
    } else {
      userScrollListener = listener;
    }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem,
      int visibleItemCount, int totalItemCount) {
    if (totalItemCount == 0) {
      return;
    }
    ViewParent p = this.getParent();
    if (p != null) {
      // A new parent gets its own new bar. The parent must be a FrameLayout, or the cast throws
      // ClassCastException.
      if (parentFrame != p) {
        parentFrame = (FrameLayout) p;
        floatingGroup = null;
      }

      // Packed position of the first visible row; its type is null when the index maps to nothing.
      long lastShowPos = getExpandableListPosition(firstVisibleItem);
      int groupPosition = getPackedPositionGroup(lastShowPos);
      boolean isNullPosition = getPackedPositionType(lastShowPos) == PACKED_POSITION_TYPE_NULL;
      boolean groupIsExpanded = isGroupExpanded(groupPosition);

      if (isNullPosition || !groupIsExpanded) {
        if (floatingGroup != null) {
          floatingGroup.setVisibility(View.INVISIBLE);
        }
        return;
      }

      stickyGroupIndex = groupPosition;
      if (floatingGroup == null) {
        // add view, initialize
        groupView = getExpandableListAdapter().getGroupView(
            stickyGroupIndex, true, null, null);

        // The adapter's group view must carry layout params, since their height sizes the bar.
        int height = groupView.getLayoutParams().height;

        floatingGroup = new FrameLayout(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            height);
        floatingGroup.setLayoutParams(params);
        // When the bar is clickable, taps on it go to onClick instead of the list underneath.
        if (headerClickable) {
          groupView.setClickable(true);
          groupView.setOnClickListener(this);
        }

        floatingGroup.addView(groupView);

        ImageView indicatorView = new ImageView(getContext());
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        indicatorParams.gravity = Gravity.CENTER_VERTICAL;
        indicatorView.setImageDrawable(indicator);
        indicatorView.setLayoutParams(indicatorParams);
        floatingGroup.addView(indicatorView);

        // Added last to the parent FrameLayout, so it draws above the list.
        parentFrame.addView(floatingGroup);
      }
    }

    // Reached only when the list has items and the early return for a collapsed or empty position
    // was not taken.
    if (userScrollListener != null) {
      userScrollListener
          .onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    if (userScrollListener != null) {
      userScrollListener.onScrollStateChanged(view, scrollState);
    }
  }

  @Override
  public boolean performItemClick(View view, int position, long id) {
    long packedPos = getExpandableListPosition(position);
    int type = getPackedPositionType(packedPos);
    boolean isGroup = type == PACKED_POSITION_TYPE_GROUP;

    // With headerClickable false, taps on group rows are dropped, so tapping does not expand or
    // collapse groups.
    if (headerClickable || !isGroup) {
      return super.performItemClick(view, position, id);
    } else {
      return false;
    }
  }

  @Override
  public void setAdapter(ExpandableListAdapter adapter) {
    super.setAdapter(adapter);
  }

  @Override
  public void setGroupIndicator(Drawable groupIndicator) {
    super.setGroupIndicator(groupIndicator);

    // Works on a new copy, so setting the expanded state leaves alone the drawable the list draws.
    // For a state list, getCurrent then picks the drawable for the expanded state. A null argument
    // throws here.
    this.indicator = groupIndicator.getConstantState().newDrawable();
    int[] state = { android.R.attr.state_expanded };
    indicator.setState(state);
    indicator = indicator.getCurrent();
  }
}
