package animators;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.Queue;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.view.activities.BundlesStatusActivity.DisplayMode;

import transitions.AnimationStep;

/**
 * Builds the step queues of the bottom sheet's modes and of its dimmed background. The steps
 * change the sheet at once: the mode's actions run in order, and the background shows or hides.
 */
public class BundleSheetAnimatorController {

    private ViewGroup root;
    private View background;

    public BundleSheetAnimatorController(ViewGroup root) {
        this.root = root;
    }

    /**
     * Finds the sheet's dimmed background once the root has been laid out.
     */
    public void prepare(ViewGroup root) {
        this.root = root;
        background = root.findViewById(R.id.transparent_black_background);
        if (background == null) {
            background = root.findViewById(R.id.background_view);
        }
    }

    /**
     * Towards the mode: before runs, then after. Either may be null.
     */
    public Queue<AnimationStep> modeAnimations(DisplayMode mode, Runnable before, Runnable after) {
        final Queue<AnimationStep> steps = new ArrayDeque<>();
        steps.add(action(before));
        steps.add(action(after));
        return steps;
    }

    /**
     * The dimmed background shows or goes transparent, then end runs.
     */
    public Queue<AnimationStep> backgroundAnimations(boolean show, Runnable end) {
        final Queue<AnimationStep> steps = new ArrayDeque<>();
        steps.add(() -> {
            if (background != null) {
                background.setAlpha(show ? 1 : 0);
            }
        });
        steps.add(action(end));
        return steps;
    }

    public Queue<AnimationStep> hideAnimations() {
        return new ArrayDeque<>();
    }

    private static AnimationStep action(Runnable action) {
        return () -> {
            if (action != null) {
                action.run();
            }
        };
    }
}
