package android.support.transition;

/**
 * Stand-in for the transition framework's end listener, under the name android.support.transition.w
 * uses. It is told when a transition it was added to ends.
 */
public interface v {
    void a(u transition);
}
