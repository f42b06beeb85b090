/*
 * Swaps the extra section of an AddCarEvidenceActivity form with its "more" check box: checking
 * hides the section, unchecking shows it.
 */
package com.vellarex.calf;

import android.view.View;
import android.widget.CompoundButton;

final class CarEvidenceCheckedListener implements CompoundButton.OnCheckedChangeListener { 
	
	final AddCarEvidenceActivity activity;
	CarEvidenceCheckedListener(AddCarEvidenceActivity target) {this.activity = target;}
    @Override
    public final void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
    	// A checked box means the section is collapsed, so the label switches to the more_content
    	// text; unchecked shows it and uses less_content.
    	if( isChecked ){
    		activity.extraLayout.setVisibility(View.GONE);
    		activity.moreCheckBox.setText(R.string.more_content);
    	} else {
    		activity.extraLayout.setVisibility(View.VISIBLE);
    		activity.moreCheckBox.setText(R.string.less_content);
    	}
    }
}
