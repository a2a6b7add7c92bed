// Stand-in for Glide's com.bumptech.glide.request.Request (not served): a type only, as
// app.image.SizedTarget keeps it.
package com.bumptech.glide.request;

public interface Request {
}
