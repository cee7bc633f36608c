package com.zenrovel.souqi.reports;

import android.app.ActivityGroup;

/**
 * Base of the report screens that host other report screens in tabs. The children close
 * themselves on logout, and a child that finishes finishes this group with it.
 */
public class BaseReportsActivityGroup extends ActivityGroup {
}
