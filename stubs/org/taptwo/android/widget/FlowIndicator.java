package org.taptwo.android.widget;

import android.view.View;

/**
 * Stand-in for android-viewflow's FlowIndicator (that library is not on a registry): shows which
 * page of a ViewFlow is current.
 */
public interface FlowIndicator {
	void setViewFlow(ViewFlow view);

	void onSwitched(View view, int position);
}
