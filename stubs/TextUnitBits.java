package unnamed;

// Stand-ins for Compose's TextUnit packing, as the span-style Parcel codec (ParcelAccessor) uses
// it: bits 32-39 hold the type, kept in place (0 unspecified, 1L << 32 sp, 2L << 32 em), and the
// low 32 bits hold the value's float bits.

final class lx1 {
    /** The unspecified text unit: type 0 with NaN value bits. */
    static final long c = 0x7FC00000L;

    /** The type bits, not shifted down. */
    static long b(long unit) {
        return unit & 0xFF00000000L;
    }

    /** The value. */
    static float c(long unit) {
        return Float.intBitsToFloat((int) unit);
    }
}

/** Text unit type equality. */
final class mx1 {
    static boolean a(long type, long other) {
        return type == other;
    }
}

final class hj0 {
    /** Packs a value with a type. */
    static long u(float value, long type) {
        return type | (Float.floatToRawIntBits(value) & 0xFFFFFFFFL);
    }
}

/** An int that ParcelAccessor reads and does not use; nothing shows what it is. */
final class al {
    static int h;
}
