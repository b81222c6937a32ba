// Stand-in for florent37's ViewAnimator 1.1.0 (not served by any registry): only the members this app calls.
package com.github.florent37.viewanimator;

public class AnimationListener {

    /** Called when the animation set has ended. */
    public interface Stop {
        void onStop();
    }
}
