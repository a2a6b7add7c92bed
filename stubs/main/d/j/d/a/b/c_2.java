// Stand-in for the face detection SDK's entry point (obfuscated name d.j.d.a.b.c_2): gives a
// detector for the options.
package d.j.d.a.b;

public class c_2 {
    public static d_2 a(e_2 options) {
        return new d_2(options);
    }
}
