package app.work.constraints;

import androidx.annotation.NonNull;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.model.WorkSpec;

/**
 * Base of the constraint controllers: a tracker of the constraint's state T, whether a WorkSpec
 * has the constraint (b) and whether a state leaves it unmet (c).
 */
public abstract class c_2<T> {
    public final ConstraintTracker<T> tracker;

    public c_2(ConstraintTracker<T> tracker) {
        this.tracker = tracker;
    }

    public abstract boolean b(@NonNull WorkSpec workSpec);

    public abstract boolean c(@NonNull T state);
}
