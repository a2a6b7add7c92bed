// Stand-in for the face detection SDK's face detector (obfuscated name d.j.d.a.b.d_2): finds faces
// with android.media.FaceDetector on the decoded image and answers through a Task.
package d.j.d.a.b;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class d_2 {
    private static final int MAX_FACES = 10;

    private final e_2 options;

    d_2(e_2 options) {
        this.options = options;
    }

    /** The faces found at least the options' minimum size, or the failure of the detection. */
    public Task<List<FaceDetector.Face>> h0(d.j.d.a.a.a image) {
        try {
            // FaceDetector takes RGB_565 bitmaps of even width only.
            Bitmap src = image.bitmap;
            Bitmap bitmap = src.copy(Bitmap.Config.RGB_565, false);
            if (bitmap.getWidth() % 2 != 0) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - 1, bitmap.getHeight());
            }
            FaceDetector.Face[] found = new FaceDetector.Face[MAX_FACES];
            int n = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), MAX_FACES).findFaces(bitmap, found);
            float minSize = options.minFaceSize * Math.min(bitmap.getWidth(), bitmap.getHeight());
            List<FaceDetector.Face> faces = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                // A face is about twice as wide as the distance between its eyes.
                if (2 * found[i].eyesDistance() >= minSize) {
                    faces.add(found[i]);
                }
            }
            return new Task<>(faces, null);
        } catch (RuntimeException e) {
            return new Task<>(null, e);
        }
    }
}
