/*
 * The states an ad unit id moves through while it loads and plays.
 */
package app.vungle.flutter

enum class AdState {
    LOADING, FAILED, LOADED, PLAYSTART, PLAYEND, PLAYFAILED;
}
