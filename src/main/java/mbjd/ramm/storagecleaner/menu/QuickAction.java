package mbjd.ramm.storagecleaner.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Drop-down menu: a popup list of action items, each with its icon and title. A click on an item
 * calls the listener with the item's position and action id, then closes the popup.
 */
public class QuickAction {
	private PopupWindow popup;
	private LinearLayout itemList;
	/**
	 * Number of items added so far. Each item's position is this count at the moment it was added,
	 * so positions start at 0 in adding order.
	 */
	private int itemCount = 0;
	private OnActionItemClickListener listener;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	/**
	 * orientation: LinearLayout.HORIZONTAL (0) or LinearLayout.VERTICAL (1).
	 */
	public QuickAction(Context context, int orientation) {
		itemList = new LinearLayout(context);
		itemList.setOrientation(orientation);
		// The last argument makes the popup focusable. Its size follows the items it holds.
		popup = new PopupWindow(itemList, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// White backing under the black item text set in addActionItem.
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void addActionItem(final ActionItem action) {
		// pos is captured per item, so later adds never change an earlier item's position.
		final int pos = itemCount++;
		TextView item = new TextView(itemList.getContext());
		item.setText(action.getTitle());
		item.setTextColor(Color.BLACK);
		item.setPadding(24, 16, 24, 16);
		item.setCompoundDrawablePadding(16);
		item.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, a click only closes the popup.
				if (listener != null) {
					listener.onItemClick(QuickAction.this, pos, action.getActionId());
				}
				// The popup closes after the listener returns, on every click.
				dismiss();
			}
		});
		itemList.addView(item);
	}

	/**
	 * Replaces any earlier listener; null turns the callback off but clicks still close the popup.
	 */
	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		popup.showAsDropDown(anchor);
	}

	public void dismiss() {
		popup.dismiss();
	}
}
