package transitions;

import java.util.Queue;

import ru.zenrenix.taxophone.utils.animation_utils.AnimationCallbacks;

/**
 * Plays two queues of transition steps side by side, then tells the callback. The plain screens change at
 * once, so each step is applied in turn.
 */
public class StateTransitionController {

    public void run(Queue<AnimationStep> first, Queue<AnimationStep> second, AnimationCallbacks.AnimationCallback callback) {
        while (!first.isEmpty() || !second.isEmpty()) {
            if (!first.isEmpty()) {
                first.poll().apply();
            }
            if (!second.isEmpty()) {
                second.poll().apply();
            }
        }
        if (callback != null) {
            callback.onEnd();
        }
    }
}
