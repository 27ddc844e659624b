/*
 * Immutable value holding five shape styles, from extra small to extra large, each taken from
 * DefaultShapes at construction. Equality and hashing both go through the five fields in the same
 * order, and toString names each field.
 */
package unnamed;

public final class ShapeSet {

    public final ShapeStyle extraSmall;
    public final ShapeStyle small;
    public final ShapeStyle medium;
    public final ShapeStyle large;
    public final ShapeStyle extraLarge;

    public ShapeSet() {
        this.extraSmall = DefaultShapes.extraSmall;
        this.small = DefaultShapes.small;
        this.medium = DefaultShapes.medium;
        this.large = DefaultShapes.large;
        this.extraLarge = DefaultShapes.extraLarge;
    }

    public final boolean equals(java.lang.Object other) {
        // The same reference returns true at once; otherwise the first field that differs returns
        // false.
        if (this != other) {
            if (!(other instanceof ShapeSet)) {
                return false;
            }

            final ShapeSet objects = (ShapeSet) other;
            if (!Equality.areEqual(this.extraSmall, objects.extraSmall)) {
                return false;
            }
            if (!Equality.areEqual(this.small, objects.small)) {
                return false;
            }
            if (!Equality.areEqual(this.medium, objects.medium)) {
                return false;
            }
            if (!Equality.areEqual(this.large, objects.large)) {
                return false;
            }
            if (!Equality.areEqual(this.extraLarge, objects.extraLarge)) {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        // Folds the fields as (((h0*31+h1)*31+h2)*31+h3)*31+h4, and int overflow simply wraps.
        int result = this.extraSmall.hashCode();
        result = result * 31 + this.small.hashCode();
        result = result * 31 + this.medium.hashCode();
        result = result * 31 + this.large.hashCode();
        result = result * 31 + this.extraLarge.hashCode();
        return result;
    }


    public final String toString() {
        // %s renders each style through String.valueOf, so a null field prints as null.
        return String.format(
                "Shapes(extraSmall=%s, small=%s, medium=%s, large=%s, extraLarge=%s)",
                extraSmall, small, medium, large, extraLarge);
    }
}
