/*
 * Chains two transforms: run passes the input through first, then hands that result to second,
 * with both using the same run context. A chain accepts a subject only if both parts accept it,
 * and equality and hashing combine both parts.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class ComposedTransform implements Transform {

    public final Transform first;
    public final Transform second;

    public ComposedTransform(Transform first, Transform second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object run(RunContext context, Object input) {
        return second.run(context, first.run(context, input));
    }

    @Override
    public final boolean accepts(Function1 Subject) {
        return first.accepts(Subject) && second.accepts(Subject);
    }

    @Override
    public final boolean equals(Object target) {
        return target instanceof ComposedTransform
                && first.equals(((ComposedTransform) target).first)
                && Equality.areEqual(second, ((ComposedTransform) target).second);
    }

    @Override
    public final int hashCode() {
        return second.hashCode() * 31 + first.hashCode();
    }

    @Override
    public final String toString() {
        // Builds the description by running the chain under the describe context, starting from an
        // empty string; the cast throws if that run does not return a String.
        return StringHelper.appendAll(new StringBuilder("["), (String) run(RunContexts.DESCRIBE, ""), ']');
    }
}
