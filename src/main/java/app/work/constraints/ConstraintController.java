/*
 * Generic base that fixes T to the state type its tracker reports. Subclasses supply two checks:
 * whether a WorkSpec declares the constraint, and whether a given state leaves it unmet.
 */
package app.work.constraints;

import androidx.annotation.NonNull;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.model.WorkSpec;

/**
 * Base of the constraint controllers: a tracker of the constraint's state T, whether a WorkSpec
 * has the constraint and whether a state leaves it unmet.
 */
public abstract class ConstraintController<T> {
    public final ConstraintTracker<T> tracker;

    public ConstraintController(ConstraintTracker<T> tracker) {
        this.tracker = tracker;
    }

    public abstract boolean hasConstraint(@NonNull WorkSpec workSpec);

    public abstract boolean isConstrained(@NonNull T state);
}
