/*
 * Models a modifier as a chain of named elements, each handing itself to a RunContext in run. The
 * empty modifier returns its input unchanged, and then drops it from either side of a chain.
 * RunContexts.DESCRIBE joins element names, and the other helpers compare values and build
 * strings.
 */
package unnamed;

import java.util.Arrays;

import kotlin.jvm.functions.Function1;

/**
 * Stand-in for Compose's Modifier: a chain of elements, folded outer to inner by {@link #run}.
 */
public interface Transform {
    Object run(RunContext context, Object input);

    boolean accepts(Function1 predicate);

    default Transform then(Transform other) {
        return other == ModifierCompanion.INSTANCE ? this : new ComposedTransform(this, other);
    }
}

/** The empty modifier. */
final class ModifierCompanion implements Transform {
    static final ModifierCompanion INSTANCE = new ModifierCompanion();

    @Override
    public Object run(RunContext context, Object input) {
        return input;
    }

    @Override
    public boolean accepts(Function1 predicate) {
        return true;
    }

    @Override
    public Transform then(Transform other) {
        return other;
    }

    @Override
    public String toString() {
        return "Modifier";
    }
}

/** One modifier element: a name and its values, equal when both are. */
class Element implements Transform {
    final String name;
    final Object[] values;

    Element(String name, Object... values) {
        this.name = name;
        this.values = values;
    }

    @Override
    public final Object run(RunContext context, Object input) {
        return context.render(input, this);
    }

    @Override
    public final boolean accepts(Function1 predicate) {
        return (Boolean) predicate.invoke(this);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Element && name.equals(((Element) other).name) && Arrays.equals(values, ((Element) other).values);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        return values.length == 0 ? name : name + Arrays.toString(values);
    }
}

final class FillElement extends Element {
    FillElement(String axis) {
        super("fill", axis);
    }
}

final class RunContexts {
    /** Joins the elements' descriptions with ", ". */
    static final RunContext DESCRIBE = (acc, element) -> ((String) acc).isEmpty() ? String.valueOf(element) : acc + ", " + element;
}

final class Equality {
    static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}

final class StringHelper {
    static String appendAll(StringBuilder builder, String text, char last) {
        return builder.append(text).append(last).toString();
    }
}
