package com.vellarex.calf;

import com.vellarex.calf.adapter.OnCarClickListener;

import org.json.JSONException;

/**
 * Opens the clicked car's evidence for editing through the handler's activity.
 */
final class HandlerItemActionCallback implements OnCarClickListener {
	final MainHandler handler;

	HandlerItemActionCallback(MainHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(int position) {
		try {
			MainActivity.openCarEvidence(this.handler.activity, position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
