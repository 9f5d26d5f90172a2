package com.wellavik.portsishaliyikama;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

/**
 * A list whose rows are dragged by their handle: onGrab starts the drag, and each time the finger
 * moves over a neighbouring row the two rows swap through Listener.swapElements and the list
 * redraws.
 */
public class CustomListView extends ListView {

    public interface Listener {
        void swapElements(int indexOne, int indexTwo);
    }

    private Listener listener;
    private int suruklenen = INVALID_POSITION;

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void onGrab(int position, RelativeLayout row) {
        suruklenen = position;
        row.setPressed(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (suruklenen == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int hedef = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (hedef != INVALID_POSITION && hedef != suruklenen && listener != null) {
                    // One row at a time, so a fast move still walks the row past each neighbour.
                    while (suruklenen != hedef) {
                        int komsu = suruklenen + Integer.signum(hedef - suruklenen);
                        listener.swapElements(suruklenen, komsu);
                        suruklenen = komsu;
                    }
                    ((BaseAdapter) getAdapter()).notifyDataSetChanged();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                suruklenen = INVALID_POSITION;
                return true;
            default:
                return true;
        }
    }
}
