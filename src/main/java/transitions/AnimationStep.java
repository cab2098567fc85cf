package transitions;

/**
 * One step of a screen transition.
 */
public interface AnimationStep {
    void apply();
}
