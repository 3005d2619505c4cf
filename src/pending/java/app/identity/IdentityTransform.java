package app.identity;

import android.content.Context;

import java.security.MessageDigest;

import w3.i_2;

import y3.u_2;

/**
 * Leaves every resource as given: the size arguments are ignored and nothing is written to the
 * digest.
 */
public final class IdentityTransform<T> implements i_2<T> {
    public static final i_2<?> INSTANCE = new IdentityTransform<>();

    @Override
    public void a(MessageDigest messageDigest) {
    }

    @Override
    public u_2<T> b(Context context, u_2<T> resource, int outWidth, int outHeight) {
        return resource;
    }
}
