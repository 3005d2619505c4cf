/*
 * A Glide transformation that returns each resource unchanged and adds nothing to the disk cache
 * key, so results are cached as if untransformed.
 */
package app.identity;

import android.content.Context;

import java.security.MessageDigest;

import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.engine.Resource;

public final class IdentityTransform<T> implements Transformation<T> {
    /**
     * One shared instance serves every resource type.
     */
    public static final Transformation<?> INSTANCE = new IdentityTransform<>();

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }

    @Override
    public Resource<T> transform(Context context, Resource<T> resource, int outWidth, int outHeight) {
        return resource;
    }
}
