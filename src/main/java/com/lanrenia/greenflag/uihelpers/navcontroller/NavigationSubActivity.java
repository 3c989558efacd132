/*
 * Base for screens embedded by NavigationActivity. After any setContentView or addContentView it
 * looks up the views with ids headered_header and headered_content, which the parent detaches and
 * shows in its own containers. It also swaps three standard layout tags for custom classes during
 * inflation, sends header visibility changes to the parent, and leaves key handling to the parent.
 */
package com.lanrenia.greenflag.uihelpers.navcontroller;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.lanrenia.greenflag.R;

public abstract class NavigationSubActivity extends ActivityGroup {
	
	private View header;
	private View content;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // A factory only affects inflation that follows it, so subclasses must call super.onCreate
	    // before setContentView.
	    getLayoutInflater().setFactory(new LayoutInflater.Factory() {
		    public View onCreateView(String name, Context context, AttributeSet attrs) {
		    	if (name.equalsIgnoreCase("RelativeLayout")) {
		    		name = "com.lanrenia.travelwise.uihelpers.RelativeLayout2";
		    	}
	    		
		    	if (name.equalsIgnoreCase("LinearLayout")) {
		    		name = "com.lanrenia.travelwise.uihelpers.LinearLayout2";
		    	}
	    		
		    	if (name.equalsIgnoreCase("ImageView")) {
		    		name = "com.lanrenia.travelwise.uihelpers.ImageView2";
		    	}
	    		
		        // createView with a null prefix needs a full class name, so unqualified tags such
		        // as TextView fail here and return null, letting the inflater use its default.
		        try {
		            LayoutInflater li = getLayoutInflater();
		            return li.createView(name, null, attrs);
		        } catch (InflateException e) {
		            return null;
		        } catch (ClassNotFoundException e) {
		            return null;
		        }
		    }
	     });
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// These stay null if the layout lacks the ids; the parent reads them right after starting
		// this child.
		header = super.findViewById(R.id.headered_header);
		content = super.findViewById(R.id.headered_content);
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		header = super.findViewById(R.id.headered_header);
		content = super.findViewById(R.id.headered_content);
	}
	
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		header = super.findViewById(R.id.headered_header);
		content = super.findViewById(R.id.headered_content);
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		super.addContentView(view, params);
		header = super.findViewById(R.id.headered_header);
		content = super.findViewById(R.id.headered_content);
	}
	
	public View getHeader() {
		return header;
	}
	
	public View getContent() {
		return content;
	}
	
	public void startGlobalActivity(Intent intent) {
		// Going through the parent skips the parent's startActivityFromChild, so the intent is not
		// pushed onto the navigation stack.
		getParent().startActivity(intent);
	}
	
	public void hideHeader() {
		((NavigationActivity)getParent()).setVisibilityForHeader(View.GONE, AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
	}

	public void showHeader() {
		((NavigationActivity)getParent()).setVisibilityForHeader(View.VISIBLE, AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Calls only this activity's own callbacks; onKeyDown returns false, so every key, back
		// included, falls through to the parent's handling.
		return event.dispatch(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}	
}
