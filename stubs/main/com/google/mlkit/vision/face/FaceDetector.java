// Stand-in for ML Kit's FaceDetector (com.google.mlkit.vision.face.FaceDetector): finds faces
// with android.media.FaceDetector on the decoded image and answers through a Task.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {
    private static final int MAX_FACES = 10;

    private final FaceDetectorOptions options;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    /** The faces found at least the options' minimum size, or the failure of the detection. */
    public Task<List<android.media.FaceDetector.Face>> process(InputImage image) {
        // Unlike ML Kit, detection runs here on the calling thread, not in the background.
        try {
            // android.media.FaceDetector takes RGB_565 bitmaps of even width only.
            Bitmap src = image.bitmap;
            Bitmap bitmap = src.copy(Bitmap.Config.RGB_565, false);
            if (bitmap.getWidth() % 2 != 0) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - 1, bitmap.getHeight());
            }
            android.media.FaceDetector.Face[] found = new android.media.FaceDetector.Face[MAX_FACES];
            int n = new android.media.FaceDetector(bitmap.getWidth(), bitmap.getHeight(), MAX_FACES).findFaces(bitmap, found);
            float minSize = options.minFaceSize * Math.min(bitmap.getWidth(), bitmap.getHeight());
            List<android.media.FaceDetector.Face> faces = new ArrayList<>();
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
