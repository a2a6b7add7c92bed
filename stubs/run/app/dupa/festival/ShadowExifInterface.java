// Stands in for android.media.ExifInterface's file-descriptor constructor under Robolectric: the
// real one duplicates the descriptor with Os.dup, a native call that gives nothing there. This
// reads the descriptor as a stream from its current position instead, leaving it open.
package app.dupa.festival;

import android.media.ExifInterface;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(ExifInterface.class)
public class ShadowExifInterface {
    @RealObject
    private ExifInterface real;

    @Implementation
    protected void __constructor__(FileDescriptor fd) {
        // ExifInterface(InputStream, boolean) is the constructor that reads a plain stream.
        Shadow.invokeConstructor(ExifInterface.class, real,
                ClassParameter.from(InputStream.class, new FileInputStream(fd)),
                ClassParameter.from(boolean.class, false));
    }
}
