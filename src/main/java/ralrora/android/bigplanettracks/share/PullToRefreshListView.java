/*
 * Adds pull-to-refresh to a ListView. The header's top padding, set through setHeaderTop, hides it
 * above the first row, and onTouchEvent moves it with the finger while the list is at its top. A
 * release past the header's height switches to refreshing and calls the listener once. Further
 * pulls are ignored until onRefreshComplete() resets the state and hides the header.
 */
package ralrora.android.bigplanettracks.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ralrora.android.bigplanettracks.R;
import ralrora.android.bigplanettracks.tracks.MyTimeUtils;

/**
 * A ListView whose ptr_header sits hidden above the first row. Pulled down past the header's
 * height and released, it shows "refreshing" and calls the OnRefreshListener; onRefreshComplete()
 * hides it again with the time of the update.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener onRefreshListener;
	private View header;
	private TextView text;
	/**
	 * The header's natural height, measured once; it is also the pull distance that triggers a
	 * refresh.
	 */
	private int headerHeight;
	private float downY;
	private boolean refreshing = false;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = LayoutInflater.from(context).inflate(R.layout.ptr_header, this, false);
		text = (TextView) header.findViewById(R.id.ptr_id_text);
		// measure(0, 0) asks for the header's natural size before layout, so its height is known
		// here.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		// A negative top padding equal to the height pushes the header fully out of sight.
		setHeaderTop(-headerHeight);
		addHeaderView(header);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void onRefreshComplete() {
		// Cleared before showState, so the arrow comes back and the spinner goes.
		refreshing = false;
		showState(R.string.ptr_pull_to_refresh);
		TextView lastUpdated = (TextView) header.findViewById(R.id.ptr_id_last_updated);
		lastUpdated.setText(getContext().getString(R.string.ptr_last_updated,
				MyTimeUtils.getLocalTimeStringSimple(System.currentTimeMillis())));
		lastUpdated.setVisibility(View.VISIBLE);
		setHeaderTop(-headerHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The distance pulled since the last down event; on the down event itself it is unused.
		float pull = event.getY() - downY;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (!refreshing && getFirstVisiblePosition() == 0) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// With headerHeight 60, a pull of 30 gives padding -30 and half the header shows;
				// a pull of 90 gives padding 30 and the release text.
				setHeaderTop((int) pull - headerHeight);
				showState(pull > headerHeight ? R.string.ptr_release_to_refresh : R.string.ptr_pull_to_refresh);
			} else if (event.getAction() == MotionEvent.ACTION_UP && pull > headerHeight) {
				// Set before showState, which then hides the arrow and shows the spinner.
				refreshing = true;
				setHeaderTop(0);
				showState(R.string.ptr_refreshing);
				if (onRefreshListener != null)
					onRefreshListener.onRefresh();
			} else if (event.getAction() != MotionEvent.ACTION_MOVE) {
				// Any other up or cancel event hides the header again without refreshing.
				setHeaderTop(-headerHeight);
			}
		}
		// The event is always passed on to the ListView, so scrolling works as usual.
		return super.onTouchEvent(event);
	}

	private void setHeaderTop(int top) {
		// Capped at headerHeight, so a long pull adds at most the header's height in padding above
		// it.
		header.setPadding(0, Math.min(top, headerHeight), 0, 0);
	}

	private void showState(int textID) {
		text.setText(textID);
		header.findViewById(R.id.ptr_id_image).setVisibility(refreshing ? View.GONE : View.VISIBLE);
		header.findViewById(R.id.ptr_id_spinner).setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}
}
