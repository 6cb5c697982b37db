package android.support.transition;

/**
 * Stand-in for the transition framework's default transition, under the name
 * android.support.transition.w uses. It behaves as the plain stand-in transition u.
 */
public class e extends u {
}
