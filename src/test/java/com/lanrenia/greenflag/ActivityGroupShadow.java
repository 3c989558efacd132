package com.lanrenia.greenflag;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host fix: Robolectric's own ActivityGroup shadow answers getCurrentActivity from a field that
 * nothing sets; a device asks the group's LocalActivityManager, as this does. Likewise its getParent
 * answers a field only tests set; a device gives the parent the group was attached with.
 */
@Implements(ActivityGroup.class)
public class ActivityGroupShadow extends ShadowActivity {
	@RealObject
	private ActivityGroup realGroup;

	@Implementation
	protected Activity getCurrentActivity() {
		return realGroup.getLocalActivityManager().getCurrentActivity();
	}

	@Implementation
	protected Activity getParent() {
		return ReflectionHelpers.getField(realGroup, "mParent");
	}
}
