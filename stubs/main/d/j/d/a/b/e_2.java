// Stand-in for the face detection SDK's detector options (obfuscated name d.j.d.a.b.e_2) and
// their builder e_2.a.
package d.j.d.a.b;

public class e_2 {
    /** The smallest face to report, as a share of the image's shorter side. */
    final float minFaceSize;

    private e_2(float minFaceSize) {
        this.minFaceSize = minFaceSize;
    }

    public static class a {
        private float minFaceSize = 0.1f;

        /** Performance, landmark, classification and contour modes (f, d, c, b): android.media.FaceDetector has no such modes, so they are taken and not used. */
        public a f(int mode) {
            return this;
        }

        public a d(int mode) {
            return this;
        }

        public a c(int mode) {
            return this;
        }

        public a b(int mode) {
            return this;
        }

        public a e(float minFaceSize) {
            this.minFaceSize = minFaceSize;
            return this;
        }

        public e_2 a() {
            return new e_2(minFaceSize);
        }
    }
}
