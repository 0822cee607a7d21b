// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview.SwipeMenuListView), not served: a
// ListView whose rows, swiped in the set direction, show the creator's menu beside the row; a tap
// on one of its buttons reports the row and the button to the listener.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

public class SwipeMenuListView extends ListView {
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = -1;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private int direction = DIRECTION_LEFT;
    private float downX;
    private float downY;
    private PopupWindow menuWindow;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Unlike the library, which slides the row with the finger, this stub acts only on
            // ACTION_UP: on a 1000-px list with DIRECTION_LEFT, a leftward move over 200 px,
            // drifting less vertically, opens the buttons in a popup.
            float dx = (event.getX() - downX) * -direction;
            if (dx > getWidth() / 5f && Math.abs(event.getY() - downY) < dx) {
                int position = pointToPosition((int) downX, (int) downY);
                if (position != INVALID_POSITION && menuCreator != null) {
                    showMenu(position);
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    private void showMenu(int position) {
        SwipeMenu menu = new SwipeMenu();
        menuCreator.create(menu);
        LinearLayout buttons = new LinearLayout(getContext());
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            ImageView button = new ImageView(getContext());
            button.setBackground(item.background);
            button.setImageResource(item.icon);
            button.setScaleType(ImageView.ScaleType.CENTER);
            final int index = i;
            // The listener's boolean is ignored and the menu always closes first; in the library,
            // returning true keeps it open.
            button.setOnClickListener(v -> {
                menuWindow.dismiss();
                if (menuItemClickListener != null) {
                    menuItemClickListener.onMenuItemClick(position, menu, index);
                }
            });
            buttons.addView(button, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        menuWindow = new PopupWindow(buttons, ViewGroup.LayoutParams.WRAP_CONTENT, row.getHeight(), true);
        menuWindow.showAsDropDown(row, 0, -row.getHeight(), direction == DIRECTION_LEFT ? Gravity.END : Gravity.START);
    }
}
