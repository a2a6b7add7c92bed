// Stand-in for the face detection SDK's input image (obfuscated name d.j.d.a.a.a): the image
// decoded from a URI.
package d.j.d.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class a {
    public final Bitmap bitmap;

    private a(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Decodes the image at uri; an unreadable or undecodable one throws IOException. */
    public static a a(Context context, Uri uri) throws IOException {
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("cannot decode " + uri);
        }
        return new a(bitmap);
    }
}
