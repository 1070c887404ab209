// Stand-in for the Facebook Android SDK (share model): a post of one or more photos.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        this.photos = photos;
    }

    public List<SharePhoto> getPhotos() {
        return photos;
    }

    /**
     * This validate() exists only in this stub; the SDK's SharePhotoContent has no such method.
     */
    @Override
    public String validate() {
        if (photos.isEmpty()) return "SharePhotoContent has no photo";
        for (SharePhoto photo : photos) {
            if (photo.getBitmap() == null) return "SharePhoto has no bitmap";
        }
        return null;
    }

    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            if (photo != null) photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(new ArrayList<>(photos));
        }
    }
}
