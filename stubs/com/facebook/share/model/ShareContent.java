// Stand-in for the Facebook Android SDK (share model): base of the contents a share dialog posts.
package com.facebook.share.model;

public abstract class ShareContent {
    /** Why this content cannot be posted, or null when it can. */
    public abstract String validate();
}
