/*
 * Holds the header and content views of one navigation stack entry.
 */
package com.lanrenia.greenflag.uihelpers.navcontroller;

import android.view.View;

class NavigationHistoryElement {
	
	private View header = null;
	private View content = null;
	
	NavigationHistoryElement(View header, View content) {
		this.header = header;
		this.content = content;
	}

	public View getHeader() {
		return header;
	}
	
	public View getContent() {
		return content;
	}

}
